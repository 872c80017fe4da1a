/*
 * Reports the active network as a NetTypeEnums value converted to a string: UNKNOWN when there is
 * no active network, WIFI for Wi-Fi, and TWOG, THREEG or FOURG for the listed mobile subtypes.
 * Mobile subtypes outside those lists, and any other network type, fall through and return the
 * empty string.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selmelia.weike.android.enums.NetTypeEnums;

/**
 * 获取网络工具类
 */
public class NewWorkUtils {

    public static String getNetType(Context context) {

        String type = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no default network is active, and that case maps
        // to UNKNOWN.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return type = String.valueOf(NetTypeEnums.UNKNOWN.getValue());
        }
        else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = String.valueOf(NetTypeEnums.WIFI.getValue());
        }
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only CDMA, GPRS, EDGE, UMTS, HSDPA, the three EVDO kinds and LTE are matched; a
            // subtype such as HSPA or HSUPA leaves type empty.
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                type = String.valueOf(NetTypeEnums.TWOG.getValue());
            }
            else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                type = String.valueOf(NetTypeEnums.THREEG.getValue());
            }
            else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                type = String.valueOf(NetTypeEnums.FOURG.getValue());
            }
        }
        return type;
    }
}
