package com.yuyakaido.android.rxmedialoader.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Stand-in for rxmedialoader's PermissionUtil (not served by any registry here): checks the
 * storage permissions the app asks for (media audio and video from Android 13, external storage
 * write before) and asks for the notification permission when notifications are off.
 */
public class PermissionUtil {

    private static final int REQUEST_NOTIFICATIONS = 101;

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(context, Manifest.permission.READ_MEDIA_AUDIO)
                    && isGranted(context, Manifest.permission.READ_MEDIA_VIDEO);
        }
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when the app may post notifications. Otherwise, from Android 13 on, shows the system's
     * request for the notification permission (before that, notifications are turned off only in
     * the system settings, so there is nothing to ask).
     */
    public static boolean checkNotificationsEnabled(Activity activity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !isGranted(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
        }
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
