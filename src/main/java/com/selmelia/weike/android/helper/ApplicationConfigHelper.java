/*
 * Static holder for app-wide settings. It keeps the last logged-in user in memory and, as fastjson
 * text, in a private SharedPreferences file. It also holds the debug flag set at startup, the
 * latest notice stored in a NoticeDB the caller supplies, and an ad refresh flag. Saved users and
 * notices round-trip through JSON, so a parse failure is logged and yields null instead of
 * throwing.
 */
package com.selmelia.weike.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.notice.Notice;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 应用级配置：最后登录的用户(进程重启后恢复用)、调试模式、最新公告、广告是否需要刷新。
 */
public final class ApplicationConfigHelper {

    private static final String TAG = "ApplicationConfigHelper";
    private static final String PREFS = "weike.application.config";
    private static final String KEY_LAST_LOGINED_USER = "last.logined.user";
    private static final String KEY_AD_NEED_UPDATE = "ad.need.update";
    private static final String KEY_LAST_NOTICE = "last.notice.info";

    /**
     * volatile, so a flag set on the startup thread is seen by other threads without locking.
     */
    private static volatile boolean devMode = false;
    private static LoginedUser lastLoginedUser;

    private ApplicationConfigHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to the application instance, which lets the user methods run
        // without one.
        Context ctx = context == null ? AppApplication.getApplication() : context.getApplicationContext();
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 应用启动时调用(AppApplication.onCreate)：设置调试模式(来自偏好isDebugOpen)，
     * 并登记界面栈，使ActivityManager从第一个界面起就能记录
     */
    public static void setProperties(boolean isDebugOpen) {
        devMode = isDebugOpen;
        ActivityManager.register(AppApplication.getApplication());
    }

    public static boolean isDevMode() {
        return devMode;
    }

    /**
     * 是否输出调试信息(如SQL日志)，与调试模式一致
     */
    public static boolean isAllowD() {
        return devMode;
    }

    /**
     * Updates memory first, then persists with apply, which writes asynchronously. A null user
     * removes the saved entry.
     */
    public static synchronized void setLastLoginUserInfo(LoginedUser loginedUser) {
        lastLoginedUser = loginedUser;
        SharedPreferences.Editor editor = prefs(null).edit();
        if (loginedUser == null) {
            editor.remove(KEY_LAST_LOGINED_USER);
        } else {
            editor.putString(KEY_LAST_LOGINED_USER, JSON.toJSONString(loginedUser));
        }
        editor.apply();
    }

    public static synchronized LoginedUser getLastLoginedUserInfo() {
        // Reads preferences only while the in-memory copy is null, so after a process restart the
        // first call restores the user. A bad stored value is logged and leaves null, so each
        // later call reads and parses again.
        if (lastLoginedUser == null) {
            String json = prefs(null).getString(KEY_LAST_LOGINED_USER, null);
            if (json != null) {
                try {
                    lastLoginedUser = JSON.parseObject(json, LoginedUser.class);
                } catch (Exception e) {
                    LogUtils.error(TAG, "读取登录用户出错", e);
                }
            }
        }
        return lastLoginedUser;
    }

    public static Notice getLastNoticeInfo(NoticeDB noticeDB) {
        String json = noticeDB.getStringValue(KEY_LAST_NOTICE);
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, Notice.class);
        } catch (Exception e) {
            LogUtils.error(TAG, "读取公告出错", e);
            return null;
        }
    }

    /**
     * A null notice deletes the key, after which getLastNoticeInfo returns null.
     */
    public static void setLastNoticeInfo(NoticeDB noticeDB, Notice notice) {
        if (notice == null) {
            noticeDB.removeKey(KEY_LAST_NOTICE);
        } else {
            noticeDB.setStringValue(KEY_LAST_NOTICE, JSON.toJSONString(notice));
        }
    }

    public static void setAdNeedUpdate(Context context, boolean needUpdate) {
        prefs(context).edit().putBoolean(KEY_AD_NEED_UPDATE, needUpdate).apply();
    }

    public static boolean getAdNeedUpdate(Context context) {
        // Defaults to true when never set, so a fresh install treats the ad as needing an update.
        return prefs(context).getBoolean(KEY_AD_NEED_UPDATE, true);
    }
}
