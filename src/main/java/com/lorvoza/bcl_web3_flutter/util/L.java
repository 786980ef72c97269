/*
 * Logs errors under the fixed tag bcl_web3, or under a tag the caller passes.
 */
package com.lorvoza.bcl_web3_flutter.util;

import android.util.Log;

public class L {
    private static final String TAG = "bcl_web3";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
