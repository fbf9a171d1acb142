package com.project.gugu.music.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. The application context is used, so a toast can outlive the screen that asked for it.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String message) {
        if (context == null || message == null) return;
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
