/*
 * Static wrapper over one private SharedPreferences file; init must run before any getter or
 * setter, since sp stays null until then. Writes use apply, which updates the in-memory values at
 * once and writes to disk in the background. Getters fall back to fixed defaults: "", 0, -1 or an
 * empty set.
 */
package com.briroza.platform.framework.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's one SharedPreferences file. BaseApplication calls init before any screen starts.
 */
public class MFSPHelper {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("eop_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return sp.getString(key, "");
    }

    public static void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getInteger(String key) {
        return sp.getInt(key, 0);
    }

    public static void setInteger(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /** An absent key gives -1, "never synced" for lastSyncTime. */
    public static long getLong(String key) {
        return sp.getLong(key, -1);
    }

    public static void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /** A copy that the caller may add to; empty when absent. */
    public static Set<String> getStringSet(String key) {
        // The copy matters because the set SharedPreferences returns must not be modified.
        return new HashSet<>(sp.getStringSet(key, new HashSet<String>()));
    }

    public static void setStringSet(String key, Set<String> values) {
        // Stored as a copy so later changes to the caller's set cannot alter the stored value.
        sp.edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
