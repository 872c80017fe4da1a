/*
 * Wraps Glide image loading and cache clearing behind a shared instance. init stores the
 * application for the static clearCache, which falls back to ContextUtils.currentApplication when
 * init was not called. display loads a URL into an ImageView, taking the placeholder and size
 * limits from a BitmapDisplayConfig. It hands the outcome to the config's callback before Glide
 * shows the image.
 */
package com.selmelia.weike.android.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

/**
 * 图片缓存(Glide)的入口
 */
public class AnBitmapUtilsFace {

    /**
     * Single shared instance; the class has no instance fields.
     */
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
        // Without any application context there is nothing to clear, so the call does nothing.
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
        // Glide allows clearMemory only on the main thread, so a call from another thread posts
        // the work to the main looper and returns before it runs.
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
        // Delegates to BitmapUtils.clearByKey, which clears Glide's whole memory cache, not just
        // this image, and deletes the key's cached files for every image type.
        BitmapUtils.clearByKey(url, null);
    }

    /**
     * 按显示配置加载图片：先显示loadingBitmap，结果先交给配置的回调，再由Glide显示到imageView
     */
    public void display(final ImageView imageView, String url, final BitmapDisplayConfig config) {
        // config and its load callback are used without null checks, so callers must pass both.
        DrawableRequestBuilder<String> builder = Glide.with(imageView.getContext()).load(url).dontAnimate();
        if (config.getLoadingBitmap() != null) {
            builder = builder.placeholder(new BitmapDrawable(imageView.getResources(), config.getLoadingBitmap()));
        }
        // Downsizing applies only when original display is off and both maximum dimensions are
        // positive; otherwise no size override is set.
        if (!config.isShowOriginal() && config.getBitmapMaxWidth() > 0 && config.getBitmapMaxHeight() > 0) {
            builder = builder.override(config.getBitmapMaxWidth(), config.getBitmapMaxHeight());
        }
        builder.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning true tells Glide the failure is handled, so it sets no error drawable
                // of its own.
                config.getImageLoadCallBack().loadFailed(imageView, config);
                // 失败图由回调设置
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                // Static images yield their bitmap and GIFs their first frame; any other drawable
                // type passes null to the callback.
                Bitmap bitmap = null;
                if (resource instanceof GlideBitmapDrawable) {
                    bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                } else if (resource instanceof GifDrawable) {
                    bitmap = ((GifDrawable) resource).getFirstFrame();
                }
                config.getImageLoadCallBack().loadCompleted(imageView, bitmap, config);
                // Returning false lets Glide still put the drawable into the ImageView after the
                // callback has run.
                return false;
            }
        }).into(imageView);
    }
}
