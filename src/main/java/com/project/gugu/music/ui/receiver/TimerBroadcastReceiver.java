package com.project.gugu.music.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.gugu.music.ui.interfaces.OnTimerListener;

/**
 * Receives App's "action.timer" broadcasts: each tick carries "remain" (ms), the last one also
 * carries "state" = TIMER_FINISHED.
 */
public class TimerBroadcastReceiver extends BroadcastReceiver {
    public static final int TIMER_FINISHED = 1;

    private final OnTimerListener mListener;

    public TimerBroadcastReceiver(OnTimerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // App reuses one Intent, so the final broadcast still holds the last "remain" value: the
        // state is checked first.
        if (intent.getIntExtra("state", 0) == TIMER_FINISHED) {
            mListener.onFinish();
        } else {
            mListener.onRemainTime(intent.getLongExtra("remain", 0));
        }
    }
}
