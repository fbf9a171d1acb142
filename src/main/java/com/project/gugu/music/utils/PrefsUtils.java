/*
 * Typed get and put calls on the default MMKV instance, which is held in one static field. Each
 * getter returns its default when the key is absent, and each put overwrites the key.
 */
package com.project.gugu.music.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * The app's own settings store, on MMKV (App.onCreate initialises MMKV before initPrefs).
 */
public class PrefsUtils {

    private static MMKV sPrefs;

    /**
     * Must run before any other method here, because until then sPrefs is null.
     */
    public static void initPrefs(Context context) {
        sPrefs = MMKV.defaultMMKV();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.decodeBool(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.encode(key, value);
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.decodeInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sPrefs.encode(key, value);
    }

    public static long getLong(String key, long defValue) {
        return sPrefs.decodeLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPrefs.encode(key, value);
    }

    public static String getString(String key, String defValue) {
        return sPrefs.decodeString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.encode(key, value);
    }
}
