/*
 * Static readers of a per-account preference file, for code that runs outside the main process;
 * unset booleans read as true, unset strings as null and unset longs as 0.
 */
package com.selmelia.weike.android.socket;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.weike.android.AppApplication;

/**
 * socket(MsgClientService)所在进程读取应用配置用：与主进程的 AppstoreConfigManager 读写同一份配置，
 * 每个账号一个 SharedPreferences 文件("appstore_config_" + 账号)，以 MODE_MULTI_PROCESS 打开，每次读取都能拿到主进程最新写入的值。
 * 未设置的开关(新消息提醒、声音、震动、不在聊天页、首次进入圈子)默认为true。
 */
public class ACMForSocketProcess {

    private static final String PREFS_PREFIX = "appstore_config_";

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPreferences(String account) {
        // The file name is the prefix plus the account, e.g. account "abc" reads
        // "appstore_config_abc"; MODE_MULTI_PROCESS is deprecated, hence the suppression.
        return AppApplication.getApplication().getSharedPreferences(PREFS_PREFIX + account, Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(String account, String key) {
        // A missing key returns true, so an unset switch counts as on.
        return getPreferences(account).getBoolean(key, true);
    }

    public static String getString(String account, String key) {
        return getPreferences(account).getString(key, null);
    }

    public static long getLong(String account, String key) {
        return getPreferences(account).getLong(key, 0L);
    }
}
