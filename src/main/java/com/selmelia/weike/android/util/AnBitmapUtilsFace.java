package com.selmelia.weike.android.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * 图片缓存(Glide)的入口
 */
public class AnBitmapUtilsFace {

    private static final AnBitmapUtilsFace INSTANCE = new AnBitmapUtilsFace();

    private static Application application;

    public static AnBitmapUtilsFace getInstance() {
        return INSTANCE;
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * 清空内存缓存
     */
    public static void clearCache() {
        final Application app = application != null ? application : ContextUtils.currentApplication();
        if (app == null) {
            return;
        }
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearMemory();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clear.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clear);
        }
    }

    /**
     * 清除某张图片的缓存
     */
    public void clearCache(String url) {
        BitmapUtils.clearByKey(url, null);
    }
}
