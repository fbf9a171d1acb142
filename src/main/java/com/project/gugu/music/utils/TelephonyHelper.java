package com.project.gugu.music.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone facts sent with the remote config request.
 */
public class TelephonyHelper {

    /**
     * One of TelephonyManager's SIM_STATE_* values; SIM_STATE_UNKNOWN on a device without
     * telephony.
     */
    public static int getSimState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? TelephonyManager.SIM_STATE_UNKNOWN : manager.getSimState();
    }
}
