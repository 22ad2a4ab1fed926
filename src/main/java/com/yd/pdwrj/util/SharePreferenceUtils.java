package com.yd.pdwrj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app. Values are stored with their own type, so a value
 * read back with a default of the same type casts cleanly (a Long stays a Long).
 */
public class SharePreferenceUtils {
    private static final String FILE_NAME = "app_preferences";
    private static SharedPreferences preferences;

    // Called once from MyApplication.onCreate
    public static void initSharePreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads key with the type of defaultValue (Boolean, Long, Integer, Float or String) and
     * returns defaultValue when the key is absent.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * Stores value under its own type; other types are stored as their String form. A null value
     * removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
