/*
 * Reads and writes strings in the default SharedPreferences. Writes go through apply(), so they
 * show in memory at once and reach disk in the background.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default SharedPreferences (the file MainActivity reads settings from).
 */
public class PreferencesUtils {

    private PreferencesUtils() {
    }

    /**
     * Looked up on every call; no instance is cached here.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
