/*
 * Routes plugin logging through android.util.Log with one shared tag and one static debug switch.
 * log and debug behave the same, and both read the flag on every call, so setDebug applies to
 * calls made after it.
 */
package com.lorvoza.bcl_ble_flutter.log;

import android.util.Log;

/**
 * Static wrapper over android.util.Log. log and debug are written only in debug mode, info always.
 */
public class Logger {
    private static final String DEFAULT_TAG = "BleLock";
    /**
     * Off by default, so only info output appears until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void log(String message) {
        log(DEFAULT_TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        if (debug) Log.d(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        debug(DEFAULT_TAG, message);
    }

    public static void debug(String tag, String message) {
        if (debug) Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        info(DEFAULT_TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
