package com.project.gugu.music.utils;

/**
 * Default AdMob unit ids, used when the server config names none (AppConfig). These are the
 * sample units AdMob publishes for testing, which always serve test ads.
 */
public class AdConstants {
    public static final String ADMOB_BANNER = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADMOB_NATIVE_01 = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOB_NATIVE_02 = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOB_NATIVE_03 = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOB_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String ADMOB_REWARDED = "ca-app-pub-3940256099942544/5224354917";
}
