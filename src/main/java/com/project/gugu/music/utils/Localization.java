package com.project.gugu.music.utils;

import java.util.TimeZone;

/**
 * The device's regional settings as the backend wants them.
 */
public class Localization {

    /**
     * The default time zone's id, e.g. "Asia/Taipei".
     */
    public static String getDefaultTz() {
        return TimeZone.getDefault().getID();
    }
}
