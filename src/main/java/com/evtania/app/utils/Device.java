/*
 * Gives one stable identifier for the device plus build details read from android.os.Build. The
 * identifier is resolved once, when the object is built, and then served from the field. It comes
 * from ANDROID_ID when that value is usable, and otherwise from a random UUID kept in this app's
 * private preferences.
 */
package com.evtania.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息
 */
public class Device {

    private final String uuid;

    public Device(Context context) {
        this.uuid = resolveUuid(context);
    }

    /**
     * ANDROID_ID；取不到时使用本应用保存的随机 UUID
     */
    private static String resolveUuid(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // A null or empty ANDROID_ID, or this one specific literal value, is rejected. Any other
        // ID always hashes to the same name-based UUID, so the result stays stable across
        // launches.
        if (androidId != null && androidId.length() > 0 && !"9774d56d682e549c".equals(androidId)) {
            return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        }
        // Fallback path: the first call stores a random UUID under "uuid" in the private
        // "RH_DEVICE" preferences, and later calls reuse it, so it lasts until app data is
        // cleared.
        SharedPreferences sp = context.getSharedPreferences("RH_DEVICE", Context.MODE_PRIVATE);
        String saved = sp.getString("uuid", null);
        if (saved == null) {
            saved = UUID.randomUUID().toString();
            sp.edit().putString("uuid", saved).apply();
        }
        return saved;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        String serial = Build.SERIAL;
        // Build.SERIAL may be null, and that case is reported as Build.UNKNOWN instead.
        return serial != null ? serial : Build.UNKNOWN;
    }
}
