// Stand-in for com.github.carecluse.superutil's SPUtils: static access to one SharedPreferences file.
package com.github.carecluse.superutil;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {

    private SPUtils() {
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }

    private static SharedPreferences prefs() {
        return SuperUtil.getApp().getSharedPreferences("superutil", Context.MODE_PRIVATE);
    }
}
