package com.eldero.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.health.application.CSApplication;

/**
 * The app's one SharedPreferences file.
 */
public class SharedpUtil {

    private static SharedPreferences sp() {
        return CSApplication.getContext().getSharedPreferences("cs_health", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
