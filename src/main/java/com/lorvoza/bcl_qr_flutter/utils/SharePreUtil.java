/*
 * Static helpers that read and write one value at a time in a private SharedPreferences file,
 * chosen by name through a Context. Each put method opens the file, edits one key and commits at
 * once, returning whether the write reached storage. Each getter returns a fixed default when the
 * key is absent. removeKey and clearPref queue their changes in the background instead.
 */
package com.lorvoza.bcl_qr_flutter.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {
    /**
     * commit() writes on the calling thread and reports success. A null context throws here,
     * unlike in getString.
     */
    public static Boolean putString(String preName, Context context, String key, String sp){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, sp);
        return editor.commit();
    }

    /**
     * This is the only getter that accepts a null context, returning "" in that case. A missing
     * key also gives "", so a stored empty string can't be told apart from an absent one.
     */
    public static String getString(String preName, Context context, String key) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
            return preferences.getString(key,"");
        }
        return "";
    }
    public static Boolean putInt(String preName, Context context, String key, int sp){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, sp);
        return editor.commit();
    }
    /**
     * A missing key gives -1, the same as a stored -1. getLong below follows the same rule.
     */
    public static int getInt(String preName, Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        return preferences.getInt(key,-1);
    }
    public static Boolean putLong(String preName, Context context, String key, long sp){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, sp);
        return editor.commit();
    }
    public static long getLong(String preName, Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        return preferences.getLong(key,-1);
    }

    public static Boolean putFloat(String preName, Context context, String key, float sp){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, sp);
        return editor.commit();
    }
    /**
     * A missing key gives 0f.
     */
    public static float getFloat(String preName, Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        return preferences.getFloat(key,0);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public static Boolean putBoolean(String preName, Context context, String key, Boolean sp){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, sp);
        return editor.commit();
    }
    public static Boolean getBoolean(String preName, Context context, String key, boolean defValue){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    /**
     * apply() returns before the write reaches storage, so no result is given.
     */
    public static void removeKey(String preName, Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(preName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }
    /**
     * Removes every key in the named file, not just the keys this class wrote.
     */
    public static void clearPref(String preName, Context context) {
        SharedPreferences settings = context.getSharedPreferences(preName,
                Context.MODE_PRIVATE);
        settings.edit().clear().apply();
    }
}
