package com.selmelia.weike.android.permission.bean;

/**
 * These are special access kinds that the runtime permission dialog does not cover.
 */
public enum Special {
    NOTIFICATION,  // 通知
    SYSTEM_ALERT,  // 悬浮窗
    UNKNOWN_APP_SOURCES; // 安装未知应用
}
