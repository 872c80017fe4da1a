// Replacement of the maker's library (bigapple utils), written from the app's calls: version code/name and icon of the app package.
package com.selmelia.andframe.bigapple.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class VersionUtils {

    private VersionUtils() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context, Class<?> activityClass) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context, Class<?> activityClass) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * 给定activity的图标资源id，未设置时取应用图标。
     */
    public static int getApplicationIcon(Context context, Class<?> activityClass) {
        if (activityClass != null) {
            try {
                int icon = context.getPackageManager()
                        .getActivityInfo(new ComponentName(context, activityClass), 0).getIconResource();
                if (icon != 0) {
                    return icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // 取应用图标
            }
        }
        return context.getApplicationInfo().icon;
    }
}
