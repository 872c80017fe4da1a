// Replacement of the maker's library (bigapple bitmap), written from the app's calls: loads local image files (path or file:// / content:// uri) into ImageViews with a memory cache.
package com.selmelia.andframe.bigapple.bitmap.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.cache.LruMemoryCache;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：先显示loadingBitmap，在后台线程按配置的最大宽高缩小解码，回到主线程交给ImageLoadCallBack
 * （没有回调时直接setImageBitmap / 显示loadFailedBitmap）。解码结果放进内存缓存，键为地址+尺寸，
 * 缓存条目由makeCacheBean()创建。同一ImageView被复用加载新地址时，旧地址的结果不再显示。
 */
public abstract class LocalImageLoader {

    private static final String TAG = "LocalImageLoader";

    private final Context context;
    private final LocalImageLoaderConfig localImageLoaderConfig = new LocalImageLoaderConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private LruMemoryCache<String, CacheBean> memoryCache;

    public LocalImageLoader(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * 创建一个缓存条目。
     */
    protected abstract CacheBean makeCacheBean();

    public LocalImageLoaderConfig getLocalImageLoaderConfig() {
        return localImageLoaderConfig;
    }

    private synchronized LruMemoryCache<String, CacheBean> cache() {
        if (memoryCache == null) {
            int maxBytes = (int) Math.min(Integer.MAX_VALUE,
                    Runtime.getRuntime().maxMemory() * localImageLoaderConfig.getMemCacheSizePercent());
            memoryCache = new LruMemoryCache<String, CacheBean>(Math.max(maxBytes, 1024 * 1024)) {

                @Override
                protected int sizeOf(String key, CacheBean value) {
                    Bitmap bm = value.getBitmap();
                    return bm == null ? 1 : Math.max(1, bm.getRowBytes() * bm.getHeight());
                }
            };
        }
        return memoryCache;
    }

    private static String cacheKey(String url, BitmapDisplayConfig config) {
        if (config == null || config.isShowOriginal()) {
            return url;
        }
        return url + "#" + config.getBitmapMaxWidth() + "x" + config.getBitmapMaxHeight();
    }

    public Bitmap getBitmapFromCache(String url, BitmapDisplayConfig config) {
        if (url == null) {
            return null;
        }
        CacheBean bean = cache().get(cacheKey(url, config));
        return bean == null ? null : bean.getBitmap();
    }

    public void clearCacheAll() {
        cache().evictAll();
    }

    public void display(final ImageView imageView, final String url, final BitmapDisplayConfig config) {
        if (imageView == null) {
            return;
        }
        final BitmapDisplayConfig cfg = config == null ? new BitmapDisplayConfig() : config;
        if (url == null || url.length() == 0) {
            failed(imageView, cfg);
            return;
        }
        Bitmap cached = getBitmapFromCache(url, cfg);
        synchronized (pending) {
            pending.put(imageView, url);
        }
        if (cached != null) {
            completed(imageView, cached, cfg);
            return;
        }
        if (cfg.getLoadingBitmap() != null) {
            imageView.setImageBitmap(cfg.getLoadingBitmap());
        }
        executor.execute(new Runnable() {

            @Override
            public void run() {
                final Bitmap bitmap = decode(url, cfg);
                if (bitmap != null) {
                    CacheBean bean = makeCacheBean();
                    bean.setBitmap(bitmap);
                    cache().put(cacheKey(url, cfg), bean);
                }
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (pending) {
                            if (!url.equals(pending.get(imageView))) {
                                return; // 控件已改为加载其它图片
                            }
                        }
                        if (bitmap != null) {
                            completed(imageView, bitmap, cfg);
                        } else {
                            failed(imageView, cfg);
                        }
                    }
                });
            }
        });
    }

    private static void completed(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
        ImageLoadCallBack callBack = config.getImageLoadCallBack();
        if (callBack != null) {
            callBack.loadCompleted(imageView, bitmap, config);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static void failed(ImageView imageView, BitmapDisplayConfig config) {
        ImageLoadCallBack callBack = config.getImageLoadCallBack();
        if (callBack != null) {
            callBack.loadFailed(imageView, config);
        } else if (config.getLoadFailedBitmap() != null) {
            imageView.setImageBitmap(config.getLoadFailedBitmap());
        }
    }

    private InputStream open(String url) throws Exception {
        if (url.startsWith("content:") || url.startsWith("file:") || url.startsWith("android.resource:")) {
            return context.getContentResolver().openInputStream(Uri.parse(url));
        }
        return new java.io.FileInputStream(url);
    }

    private Bitmap decode(String url, BitmapDisplayConfig config) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int maxW = config.getBitmapMaxWidth();
            int maxH = config.getBitmapMaxHeight();
            if (!config.isShowOriginal() && (maxW > 0 || maxH > 0)) {
                options.inJustDecodeBounds = true;
                InputStream in = open(url);
                try {
                    BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
                int sample = 1;
                while ((maxW > 0 && options.outWidth / (sample * 2) >= maxW)
                        || (maxH > 0 && options.outHeight / (sample * 2) >= maxH)) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            InputStream in = open(url);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "decode " + url + " failed", e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decode " + url + " out of memory", e);
            return null;
        }
    }
}
