/*
 * Static wrappers that open a named SharedPreferences file in MODE_PRIVATE on each call and read,
 * write or remove one key. Reads return fixed defaults when the key is absent. Writes use commit
 * and return its result, while remove and clear use apply and return nothing.
 */
package com.braletor.keyvoxstripeplugin.h;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static void clear(String prefName, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Empties every key in this preferences file, not only the ones written through this
        // class, and applies asynchronously.
        prefs.edit().clear().apply();
    }

    public static String getString(String prefName, Context context, String key) {
        // Only this reader checks for a null context, returning the same empty string as a missing
        // key; the other methods call getSharedPreferences on context directly.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            return prefs.getString(key, "");
        }
        return "";
    }

    public static float getFloat(String prefName, Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // An absent key reads as 0.0f, which can't be told apart from a stored zero.
        return prefs.getFloat(key, 0.0f);
    }

    public static Boolean getBoolean(String prefName, Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Unlike the other readers, here the caller picks the default for an absent key, and the
        // primitive result is boxed into Boolean.
        return prefs.getBoolean(key, defValue);
    }

    /**
     * An absent key returns -1, as does getLong, so a stored -1 can't be told apart from a
     * missing value.
     */
    public static int getInt(String prefName, Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getInt(key, -1);
    }

    public static long getLong(String prefName, Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getLong(key, -1);
    }

    public static void remove(String prefName, Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // apply queues the removal and returns at once, so a failed write isn't reported to the
        // caller.
        editor.apply();
    }
    public static Boolean putString(String prefName, Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns false if the write to
        // storage failed.
        return editor.commit();
    }
    public static Boolean putFloat(String prefName, Context context, String key, float value) {
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }
    public static Boolean putBoolean(String prefName, Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The value is unboxed here, so a null Boolean throws NullPointerException.
        editor.putBoolean(key, value);
        return editor.commit();
    }
    public static Boolean putInt(String prefName, Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }
    public static Boolean putLong(String prefName, Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }
}
