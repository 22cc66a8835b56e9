/*
 * Reads and writes app-wide flags as typed values in one private SharedPreferences file. The file
 * is looked up afresh on every call from RuntimeContext.sApplicationContext, so each method needs
 * that context set first, which hasInited reports. Writes go through apply: later reads see them
 * at once, and the disk write happens later.
 */
package com.yy.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.base.env.RuntimeContext;

/**
 * App-wide settings kept in the SharedPreferences of RuntimeContext.sApplicationContext.
 */
public final class SettingFlags {

    /**
     * All keys share this one file, so two callers that use the same key overwrite each other.
     */
    private static final String PREF_NAME = "setting_flags";

    private SettingFlags() {
    }

    private static SharedPreferences prefs() {
        return RuntimeContext.sApplicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once the application context is there to read the settings from.
     */
    public static boolean hasInited() {
        return RuntimeContext.sApplicationContext != null;
    }

    public static boolean containKey(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * The long stored under key, or 0.
     */
    public static long getLongValue(String key) {
        // A stored 0 and a missing key both give 0 here; containKey tells them apart.
        return prefs().getLong(key, 0L);
    }

    public static void setLongValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
