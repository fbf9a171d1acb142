package com.project.gugu.music.app;

/**
 * Screen events reported by ScreenListener.
 */
public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();

    void onUserPresent();
}
