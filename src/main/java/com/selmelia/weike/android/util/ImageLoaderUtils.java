/*
 * Delegates bitmap cache lookups to CacheUtils and warms Glide's disk cache by downloading images
 * on a ThreadUtils worker.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * 大图预下载与缓存读取
 */
public class ImageLoaderUtils {

    private static final String TAG = ImageLoaderUtils.class.getSimpleName();

    public static Bitmap getBitmapFromCache(String url) {
        return CacheUtils.getBitmapFromCache(url);
    }

    /**
     * 后台把图片下载到Glide磁盘缓存
     */
    public static void downLargeImage(final String url) {
        // Uses the application context, so the download is not tied to any Activity's lifecycle. A
        // null URL, an empty URL or a missing context makes the call a no-op.
        final Context context = ContextUtils.currentApplication();
        if (url == null || url.length() == 0 || context == null) {
            return;
        }
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until the file is cached, which is why this runs on a worker
                    // thread. SIZE_ORIGINAL keeps the source size, and the returned File is
                    // discarded because only the cache entry matters.
                    Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (Exception e) {
                    LogUtils.error(TAG, "下载图片失败：" + url, e);
                }
            }
        });
    }
}
