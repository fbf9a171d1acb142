package com.project.gugu.music.ui.interfaces;

/**
 * Sleep timer callbacks, delivered by TimerBroadcastReceiver.
 */
public interface OnTimerListener {
    void onFinish();

    void onRemainTime(long millis);
}
