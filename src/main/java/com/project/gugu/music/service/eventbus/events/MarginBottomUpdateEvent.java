package com.project.gugu.music.service.eventbus.events;

/**
 * Event type 3 (sticky): the floating window's bottom bar was shown or hidden, so screens reserve
 * or free the space under their content.
 */
public class MarginBottomUpdateEvent extends EventBusEvent {
    private final boolean showed;

    public MarginBottomUpdateEvent(boolean showed) {
        super(3);
        this.showed = showed;
    }

    public boolean isShowed() {
        return showed;
    }
}
