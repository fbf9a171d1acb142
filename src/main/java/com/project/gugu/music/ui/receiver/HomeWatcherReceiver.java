package com.project.gugu.music.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS and tells its listener when the reason is the home key.
 * The listener may be null (BaseAdActivity clears it on unregister).
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private HomeWatcherListener mListener;

    public void setHomeWatcherListener(HomeWatcherListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) && mListener != null) {
            mListener.onHomeKeyEventListener(reason);
        }
    }

    public interface HomeWatcherListener {
        void onHomeKeyEventListener(String reason);
    }
}
