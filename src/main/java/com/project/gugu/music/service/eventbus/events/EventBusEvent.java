package com.project.gugu.music.service.eventbus.events;

/**
 * An EventBus message identified by its type number (e.g. 7 download task, 13 user or playlists
 * changed); subclasses carry extra data.
 */
public class EventBusEvent {

    private final int eventType;

    public EventBusEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
