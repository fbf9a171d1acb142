package com.project.gugu.music.service.database;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room stores dates as milliseconds since the epoch (INTEGER, null stays null).
 */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
