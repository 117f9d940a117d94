/*
 * Wraps one private SharedPreferences file behind typed save and get calls. The wrapper is a
 * singleton that getInstance rebuilds whenever it is asked from a different application context.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's SharedPreferences, one instance per process. */
public class PreferenceHelper {

    /**
     * Cached instance; it is replaced, not cleared, when the application context changes.
     */
    private static PreferenceHelper instance;
    private final Context application;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("com.lanletia.preferences", Context.MODE_PRIVATE);
    }

    /** One instance per application object (the host makes a new one for each test). */
    public static synchronized PreferenceHelper getInstance(Context context) {
        // Compares application contexts, not the caller's context, so calls from any activity or
        // service of one app share one instance.
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new PreferenceHelper(application);
        }
        return instance;
    }

    public void save(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Missing keys read as null, 0 or false; use contains to tell an absent key from a stored 0 or
     * false.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
