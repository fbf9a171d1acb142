package com.project.gugu.music.service.eventbus.events;

/**
 * Event type 2 (sticky): the player's state changed; the state is a PlayerConstants.PlayerState
 * ordinal.
 */
public class PlayerStateChangeEvent extends EventBusEvent {
    private final int playerState;

    public PlayerStateChangeEvent(int playerState) {
        super(2);
        this.playerState = playerState;
    }

    public int getPlayerState() {
        return playerState;
    }
}
