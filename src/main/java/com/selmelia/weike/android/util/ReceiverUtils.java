/*
 * Null-checked registration and removal of broadcast receivers for a single action.
 */
package com.selmelia.weike.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 广播注册工具类
 */
public class ReceiverUtils {

    private static final String TAG = ReceiverUtils.class.getSimpleName();

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        if (context == null || receiver == null) {
            return;
        }
        // The filter matches exactly one action string.
        context.registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * 注销广播，未注册时忽略
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // Android throws IllegalArgumentException for a receiver that isn't registered; it is
            // logged at debug level and swallowed, so calling this twice is harmless.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.debug(TAG, "广播未注册：" + e.getMessage());
        }
    }
}
