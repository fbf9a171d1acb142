/*
 * Forwards the screen on, screen off and user present broadcasts to one ScreenStateListener.
 * Nothing is registered until begin is called, which also sets the listener.
 */
package com.project.gugu.music.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and unlock (user present) to a ScreenStateListener.
 */
public class ScreenListener {
    private final Context mContext;
    private ScreenStateListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive without a listener or an action are ignored.
            if (mListener == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    mListener.onScreenOn();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    mListener.onScreenOff();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    mListener.onUserPresent();
                    break;
            }
        }
    };

    public ScreenListener(Context context) {
        // The application context keeps the receiver from holding a passed activity; the given
        // context is used when none is returned.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Screen on and off broadcasts reach only receivers registered in code, so this receiver is
     * registered here rather than declared in the manifest.
     */
    public void begin(ScreenStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
    }
}
