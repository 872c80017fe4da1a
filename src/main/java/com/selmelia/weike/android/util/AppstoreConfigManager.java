/*
 * Stores settings per user in a private SharedPreferences file named "appstore_config_" plus the
 * user id, using the current application as context.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按用户保存的配置(SharedPreferences "appstore_config_" + 用户编号)
 */
public class AppstoreConfigManager {

    private static SharedPreferences prefs(String userId) {
        Context context = ContextUtils.currentApplication();
        return context.getSharedPreferences("appstore_config_" + userId, Context.MODE_PRIVATE);
    }

    public static String getString(String userId, String key) {
        // Returns null when the key was never set for this user.
        return prefs(userId).getString(key, null);
    }

    public static void setString(String userId, String key, String value) {
        // apply updates memory at once and writes to disk asynchronously, so none of the setters
        // reports a write failure.
        prefs(userId).edit().putString(key, value).apply();
    }

    public static void setLong(String userId, String key, long value) {
        prefs(userId).edit().putLong(key, value).apply();
    }

    public static void setBoolean(String userId, String key, boolean value) {
        prefs(userId).edit().putBoolean(key, value).apply();
    }
}
