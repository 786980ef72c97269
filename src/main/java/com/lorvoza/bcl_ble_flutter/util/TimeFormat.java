/*
 * Turns epoch times into text using the device's default locale and time zone.
 */
package com.lorvoza.bcl_ble_flutter.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats lock times, which the lock sends in seconds.
 */
public class TimeFormat {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(long millis, String pattern) {
        // Each call builds its own SimpleDateFormat, so callers on different threads never share a
        // formatter.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatSeconds(long seconds) {
        // Example: 90 seconds becomes 90000 ms before it is formatted.
        return format(seconds * 1000L, DEFAULT_PATTERN);
    }
}
