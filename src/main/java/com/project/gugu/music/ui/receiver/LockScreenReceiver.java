/*
 * Forwards a broadcast to the listener given at construction, calling onLocked or unLocked from
 * its boolean "isLocked" extra.
 */
package com.project.gugu.music.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.gugu.music.ui.interfaces.OnLockScreenListener;

public class LockScreenReceiver extends BroadcastReceiver {
    private OnLockScreenListener mListener;

    public LockScreenReceiver(OnLockScreenListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so such an intent is handled as unlocked.
        boolean isLocked = intent.getBooleanExtra("isLocked", false);
        if (isLocked) {
            mListener.onLocked();
        } else {
            mListener.unLocked();
        }
    }
}
