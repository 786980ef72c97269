/*
 * Reads and writes single values in a named preferences file. Every write uses commit, which saves
 * synchronously and returns whether it worked. A missing key reads as "" for strings, -1 for ints
 * and null for objects, so a stored "" or -1 looks the same as an absent key.
 */
package com.lorvoza.bcl_web3_flutter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Helpers for SharedPreferences files opened with MODE_PRIVATE. Objects are stored as Base64 of
 * their Java serialization.
 */
public class SharePreUtil {
    public static Boolean putString(String preName, Context context, String key, String sp){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, sp);
        return editor.commit();
    }

    public static String getString(String preName, Context context, String key) {
        // Only getString accepts a null context; it returns the same "" as a missing key.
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
    public static int getInt(String preName, Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        return preferences.getInt(key,-1);
    }

    /**
     * A null value removes the key.
     */
    public static <T> Boolean putObject(String preName, Context context, String key, Class<T> cls, T value){
        SharedPreferences.Editor editor = context.getSharedPreferences(preName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            return editor.remove(key).commit();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffer into bytes before they are read.
            out.close();
            // NO_WRAP keeps the Base64 on one line, and getObject decodes it with the same flag.
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure, for example a value that is not Serializable, returns false
            // and leaves the stored value untouched, because nothing was committed.
            return false;
        }
        return editor.commit();
    }

    public static <T> T getObject(String preName, Context context, String key, Class<T> cls){
        String stored = getString(preName, context, key);
        // An empty string means the key is absent, which also covers a null context through
        // getString.
        if (stored.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            // cast throws ClassCastException when the stored object has another type; the catch
            // turns that, like a corrupt entry, into null.
            return cls.cast(in.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
