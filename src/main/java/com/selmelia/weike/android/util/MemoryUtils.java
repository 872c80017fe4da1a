/*
 * Static memory helpers: one empties two image caches and requests garbage collection when memory
 * runs low, and the other logs the system memory state that ActivityManager reports.
 */
package com.selmelia.weike.android.util;

import android.app.ActivityManager;
import android.content.Context;

import com.selmelia.weike.android.util.bitmaploader.LocalImageLoaderFace;

public abstract class MemoryUtils
{
    /**
     * <li>功能描述：低内存，回收部分内存
     */
    public static void releaseMemoryIfLower()
    {
        LocalImageLoaderFace.clearCacheAll();
        AnBitmapUtilsFace.clearCache();
        // The caches are cleared first so the GC request can reclaim the bitmaps they referenced.
        System.gc();
        LogUtils.warn("warn.out", "内存吃紧，回收部分内存，并进行GC操作");
    }

    public static void printToLog(Context context)
    {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed MemoryInfo object in place.
        mActivityManager.getMemoryInfo(mi);
        // 本系统可用
        String nativeHeap = "(1)本系统可用：" + mActivityManager.getMemoryClass()
                + "M内存";

        // 系统剩余内存
        String memory = "(2)系统剩余内存:" + (mi.availMem / 1024) + "k";

        // 内存警告
        String lowMemory = "(3)系统是否处于低内存运行：" + mi.lowMemory;
        String threshold = "(6)当系统剩余内存低于" + (mi.threshold / 1024)
                + "K时就看成低内存运行";
        // The four parts are joined with no separator between them.
        LogUtils.debug("debug.out", "当前系统内存情况："
                + (nativeHeap + memory + lowMemory + threshold));
    }
}
