/*
 * Holds device and app values in static fields for the whole process. The device model and OS
 * version come from Build, while the version name, screen size and scaled density stay unset until
 * AppApplication fills them at startup.
 */
package com.selmelia.weike.android;

import android.os.Build;

import com.selmelia.weike.android.util.OSUtils;

public abstract class AppConstants {
    // 机型信息
    public static String       deviceModel    = Build.MODEL;
    // 客户端版本
    public static String appVersion;
    // 操作系统版本号
    public static String       osVersion      = Build.VERSION.RELEASE;
    // 客户端类型
    public static int          device         = 1;
    // 网络类型
    public static String       netType        = "";

    public static int          screenWidth;
    public static int          screenHeight;

    public static float        scaledDensity;

    // 当前应用是否被用户打开状态
    public static boolean      isActive       = true;

    // 文件url前缀
    public static String       FILE_DOMAIN    = "";

    /** 是否需要更新*/
    public static boolean      needUpdate     = false;

    private static OSUtils.ROM_TYPE    romType;

    /**
     * Asks OSUtils for the ROM type on the first call and caches it, so later calls return the
     * stored value without checking again.
     */
    public static OSUtils.ROM_TYPE getRomType() {
        if (romType != null) {
            return romType;
        }

        romType = OSUtils.getRomType();
        return romType;
    }

}
