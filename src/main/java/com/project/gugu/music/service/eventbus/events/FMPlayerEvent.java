package com.project.gugu.music.service.eventbus.events;

/**
 * Event type 4 (sticky): a play request started, from an FM list or not.
 */
public class FMPlayerEvent extends EventBusEvent {
    private final boolean fromFM;

    public FMPlayerEvent(boolean fromFM) {
        super(4);
        this.fromFM = fromFM;
    }

    public boolean isFromFM() {
        return fromFM;
    }
}
