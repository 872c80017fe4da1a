/*
 * Compares the version code stored from the last run with the installed one. On any change it
 * clears the caches and the temporary image folder. Three checks turn the pair into login
 * decisions, and all of them are false on first install, when the old code is 0.
 */
package com.selmelia.weike.android.util;

import android.app.Activity;

/**
 * 版本升级后的处理
 */
public class UpdateWork {

    private static final String TAG = UpdateWork.class.getSimpleName();

    /**
     * 版本变化时清理内存缓存和临时图片
     *
     * @param oldAppCode 上次运行的版本号(首次安装为0)
     */
    public static void onUpdate(int oldAppCode, Activity activity) {
        int appCode = DeviceUtils.getAppVersionCode(activity);
        if (oldAppCode == appCode) {
            return;
        }
        LogUtils.info(TAG, "版本变化：" + oldAppCode + " -> " + appCode);
        CacheUtils.clearAll();
        FileUtils.deleteFile(FileUtils.getTempImageDir(activity));
    }

    /**
     * 从旧版本升级上来时，用本地保存的账号重新登录一次
     */
    public static boolean checkReLogin(int appCode, int oldAppCode) {
        // Only a real upgrade counts: 0 to 5 gives false, 4 to 5 gives true, 5 to 4 gives false.
        return oldAppCode > 0 && appCode > oldAppCode;
    }

    /**
     * 版本回退时本地数据不可用，取消自动登录
     */
    public static boolean checkClearLogin(int appCode, int oldAppCode) {
        return oldAppCode > 0 && appCode < oldAppCode;
    }

    /**
     * 升级后清除第三方(先声英语)的登录token，让其重新获取
     */
    public static boolean checkClearLoginToken(int appCode, int oldAppCode) {
        // Uses the same test as checkReLogin.
        return oldAppCode > 0 && appCode > oldAppCode;
    }
}
