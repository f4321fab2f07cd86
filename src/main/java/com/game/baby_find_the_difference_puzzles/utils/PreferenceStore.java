/*
 * Wraps one private SharedPreferences file, game_prefs, behind a process-wide singleton through
 * which settings and progress are read and written. Each put uses apply(), so a following get sees
 * the new value at once while the disk write happens later.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and progress, kept in one SharedPreferences file.
 */
public class PreferenceStore {
    public static final String PREFS_NAME = "game_prefs";

    private static volatile PreferenceStore instance = null;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Uses the application context, so the first caller's Activity is not kept alive by the
        // singleton.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() returns before the value reaches disk, so a process kill right after the call
        // can lose the write.
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Well-known SharedPreferences behaviour: if the key holds a value of another type, this
     * throws ClassCastException instead of returning the default.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(String key) {
        // Gives callers "" instead of null for an absent key.
        return getString(key, "");
    }
}
