/*
 * Counts down on the main looper. Each tick works out the time left from a fixed elapsed-realtime
 * end point, reports it, and reposts itself until none is left, then reports finish once. Total
 * time is read only by start().
 */
package com.project.gugu.music.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread: onInterval(remaining ms) every interval, onFinish at the end.
 */
public class DownTimer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mTotalTime;
    private long mIntervalTime = 1000;
    private long mEndTime;
    private TimeListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long remain = mEndTime - SystemClock.elapsedRealtime();
            if (remain <= 0) {
                if (mListener != null) mListener.onFinish();
                return;
            }
            if (mListener != null) mListener.onInterval(remain);
            // The last wait is cut to what remains: with 2500 ms left and a 1000 ms interval,
            // ticks come at about 2500, 1500 and 500, and then finish.
            mHandler.postDelayed(this, Math.min(mIntervalTime, remain));
        }
    };

    public void setTotalTime(long totalTime) {
        mTotalTime = totalTime;
    }

    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    public void setTimerListener(TimeListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        // Any pending tick is dropped first, so a restart never runs two chains; with a total time
        // of 0 the first tick finishes at once.
        mEndTime = SystemClock.elapsedRealtime() + mTotalTime;
        mHandler.post(mTick);
    }

    public void cancel() {
        mHandler.removeCallbacks(mTick);
    }

    public interface TimeListener {
        void onFinish();

        void onInterval(long remainTime);
    }
}
