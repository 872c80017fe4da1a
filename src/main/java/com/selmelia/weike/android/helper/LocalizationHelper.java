/*
 * Returns the app's display name by asking the package manager for the label of the application's
 * own ApplicationInfo, using the global application context. Gives an empty string when no label
 * comes back.
 */
package com.selmelia.weike.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.selmelia.weike.android.AppApplication;

/**
 * 本地化文字
 */
public final class LocalizationHelper {

    private LocalizationHelper() {
    }

    /**
     * 应用名称(清单中的label)
     */
    public static String getAppName() {
        Context context = AppApplication.getApplication();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
