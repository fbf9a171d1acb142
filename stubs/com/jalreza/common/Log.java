package com.jalreza.common;

/** Stand-in for com.jalreza.common.Log (not served by any registry here): forwards to android.util.Log. */
public class Log {

    private static final String TAG = "Jalreza";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }
}
