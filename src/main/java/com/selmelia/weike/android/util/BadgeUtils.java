/*
 * Sets launcher icon badge counts on two vendor ROMs, each only when OSUtils reports that ROM;
 * errors are logged and swallowed.
 */
package com.selmelia.weike.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * 桌面图标角标（OPPO、小米）
 */
public class BadgeUtils {

    private static final String TAG = BadgeUtils.class.getSimpleName();

    public static void setOppoBadgeCount(Context context, int count) {
        if (OSUtils.getRomType() != OSUtils.ROM_TYPE.OPPO) {
            return;
        }
        try {
            Bundle extras = new Bundle();
            // Negative counts are clamped to 0 and then sent through the setAppBadgeCount call of
            // the badge content provider.
            extras.putInt("app_badge_count", Math.max(0, count));
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount",
                    null, extras);
        } catch (Exception e) {
            LogUtils.debug(TAG, "设置OPPO角标失败：" + e.getMessage());
        }
    }

    public static void resetBadgeCount(Context context) {
        // Has an effect only on OPPO, since it reuses setOppoBadgeCount.
        setOppoBadgeCount(context, 0);
    }

    /**
     * 小米：通过通知设置角标数
     */
    public static void setBadgeCountInBackground(Context context, Notification notification, String count) {
        if (notification == null || OSUtils.getRomType() != OSUtils.ROM_TYPE.MIUI) {
            return;
        }
        try {
            // Reads the ROM-specific extraNotification field and calls its setMessageCount with
            // the parsed count; a missing field or a non-numeric count ends in the catch and is
            // only logged.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, Integer.parseInt(count));
        } catch (Exception e) {
            LogUtils.debug(TAG, "设置小米角标失败：" + e.getMessage());
        }
    }
}
