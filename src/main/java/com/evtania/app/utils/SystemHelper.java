/*
 * Reports whether a package is installed, and hands out the cache and data directories under
 * RHDocuments on external storage, creating them on demand.
 */
package com.evtania.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 系统辅助：应用是否安装，SDK 在外部存储上的缓存目录和数据目录（WPS 等其它应用需要能读写其中的文档）
 */
public final class SystemHelper {

    private static final String ROOT_FOLDER = "RHDocuments";

    private SystemHelper() {
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        // A null context or package name counts as not installed instead of throwing.
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 文档缓存目录（下载、新建的文档）
     */
    public static String getCacheFolder() {
        return folder("cache");
    }

    /**
     * SDK 数据目录（启动参数等）
     */
    public static String getDataFolder() {
        return folder("data");
    }

    private static String folder(String name) {
        // The path is <external storage>/RHDocuments/<name>. mkdirs also creates RHDocuments, and
        // its result is not checked, so the path is returned even if creation failed.
        File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
