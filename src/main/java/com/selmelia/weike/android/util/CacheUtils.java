package com.selmelia.weike.android.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 内存缓存工具类
 */
public class CacheUtils {

    private static final Map<String, Object> OBJECT_CACHE = new ConcurrentHashMap<String, Object>();

    /** 带过期时间的缓存项的过期时刻(毫秒) */
    private static final Map<String, Long> EXPIRY_TIMES = new ConcurrentHashMap<String, Long>();

    /** 首页未读数等 */
    private static final Map<String, Object> HOME_PAGE_CACHE = new ConcurrentHashMap<String, Object>();

    private static final LruCache<String, Bitmap> BITMAP_CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public static Object getObjectFromCache(String key) {
        if (key == null) {
            return null;
        }
        Long expiry = EXPIRY_TIMES.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            OBJECT_CACHE.remove(key);
            EXPIRY_TIMES.remove(key);
            return null;
        }
        return OBJECT_CACHE.get(key);
    }

    public static void setObjectToCache(String key, Object value) {
        if (key == null) {
            return;
        }
        EXPIRY_TIMES.remove(key);
        if (value == null) {
            OBJECT_CACHE.remove(key);
        } else {
            OBJECT_CACHE.put(key, value);
        }
    }

    /**
     * 缓存对象，minutes分钟后过期
     */
    public static void setObjectToCacheExpiryTime(String key, Object value, int minutes) {
        setObjectToCache(key, value);
        if (key != null && value != null) {
            EXPIRY_TIMES.put(key, System.currentTimeMillis() + minutes * 60L * 1000L);
        }
    }

    public static Object getHomePageCache(String key) {
        return key == null ? null : HOME_PAGE_CACHE.get(key);
    }

    public static void setHomePageCache(String key, int value) {
        if (key != null) {
            HOME_PAGE_CACHE.put(key, value);
        }
    }

    public static Bitmap getBitmapFromCache(String key) {
        return key == null ? null : BITMAP_CACHE.get(key);
    }

    public static void setBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            BITMAP_CACHE.put(key, bitmap);
        }
    }

    /**
     * 清空全部缓存
     */
    public static void clearAll() {
        OBJECT_CACHE.clear();
        EXPIRY_TIMES.clear();
        HOME_PAGE_CACHE.clear();
        BITMAP_CACHE.evictAll();
    }

    /**
     * 清除键名以prefix开头的缓存
     */
    public static void clearAll(String prefix) {
        if (prefix == null) {
            return;
        }
        removeByPrefix(OBJECT_CACHE, prefix);
        removeByPrefix(EXPIRY_TIMES, prefix);
        removeByPrefix(HOME_PAGE_CACHE, prefix);
    }

    private static void removeByPrefix(Map<String, ?> map, String prefix) {
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().startsWith(prefix)) {
                it.remove();
            }
        }
    }
}
