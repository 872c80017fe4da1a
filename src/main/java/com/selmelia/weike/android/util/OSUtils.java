/*
 * Detects the phone's ROM family. getRomType first looks for a ROM-specific system property, read
 * by reflection. It then falls back to the device manufacturer string and returns the first match
 * in the order MIUI, EMUI, ColorOS, otherwise OTHER.
 */
package com.selmelia.weike.android.util;

import java.lang.reflect.Method;

import android.os.Build;
import android.text.TextUtils;

/**
 * 手机系统(ROM)类型判断
 */
public class OSUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    private static final String KEY_OPPO_VERSION = "ro.build.version.opporom";

    /**
     * Each constant carries the display name returned by getName, which Rom passes on.
     */
    public enum ROM_TYPE {
        MIUI("MIUI"), EMUI("EMUI"), OPPO("ColorOS"), OTHER("Android");

        private final String name;

        ROM_TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static ROM_TYPE getRomType() {
        // Properties are tried before the manufacturer, so a property wins: a device whose
        // manufacturer contains "honor" but which sets the MIUI key is reported as MIUI.
        if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME))) {
            return ROM_TYPE.MIUI;
        }
        if (!TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION))) {
            return ROM_TYPE.EMUI;
        }
        if (!TextUtils.isEmpty(getSystemProperty(KEY_OPPO_VERSION))) {
            return ROM_TYPE.OPPO;
        }
        // Lower-cased so "Xiaomi" or "HUAWEI" still match; because this is substring matching, any
        // manufacturer string containing one of the words counts.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            return ROM_TYPE.MIUI;
        } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return ROM_TYPE.EMUI;
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) {
            return ROM_TYPE.OPPO;
        }
        return ROM_TYPE.OTHER;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) by reflection; any failure,
     * including a missing class or method, gives null, which isEmpty treats like an unset key.
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
