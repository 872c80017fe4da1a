/*
 * Wi-Fi helpers on top of NewWorkUtils: a proxy check read from JVM system properties, and the
 * SSID taken from WifiManager's current connection info.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * 网络工具类 (getNetType 由 NewWorkUtils 提供)
 */
public class NetWorkUtils extends NewWorkUtils {

    /**
     * 是否设置了WiFi代理
     */
    public static boolean isWifiProxy(Context context) {
        // These are the JVM-wide proxy properties, not per-network Wi-Fi settings.
        String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int proxyPort = -1;
        try {
            // A missing or non-numeric port becomes -1. For example, a host with port "8080" gives
            // true, and a host with no port gives false.
            proxyPort = Integer.parseInt(portStr != null ? portStr : "-1");
        } catch (NumberFormatException e) {
            proxyPort = -1;
        }
        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
    }

    /**
     * 获取当前连接WiFi的SSID
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // Android reports the SSID wrapped in double quotes when it is valid UTF-8, so
        // "\"Office\"" becomes Office; every quote character in the name is removed, not only the
        // outer pair.
        return info.getSSID().replace("\"", "");
    }
}
