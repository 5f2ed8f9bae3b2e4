/*
 * One SharedPreferences store named lordavia_common, created lazily and reached through
 * getInstance(). Getters fall back to 0, or to the given default, when a key is absent, so
 * contains() is what tells a stored 0 from no value. Writes use apply(), so the value in memory
 * changes at once and the disk write follows later.
 */
package com.lordavia.commonapi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;

/**
 * The common library's preferences.
 */
public class PreferenceUtil {
    private static PreferenceUtil instance;
    private final SharedPreferences prefs;

    private PreferenceUtil(Context context) {
        prefs = context.getSharedPreferences("lordavia_common", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads cannot each create an instance on first use.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil(MyApp.getContext());
        }
        return instance;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * A key stored under another type throws ClassCastException here.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
