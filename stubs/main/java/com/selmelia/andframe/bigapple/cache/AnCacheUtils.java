// Replacement of the maker's library (bigapple cache), written from the app's calls: the shared object memory cache.
package com.selmelia.andframe.bigapple.cache;

import com.selmelia.andframe.bigapple.bitmap.cache.LruMemoryCache;

public final class AnCacheUtils {

    private static final LruMemoryCache<String, Object> OBJECT_MEMORY_CACHE = new LruMemoryCache<String, Object>(200);

    private AnCacheUtils() {
    }

    /**
     * 进程内共享的对象缓存（最多200条）。
     */
    public static LruMemoryCache<String, Object> getObjectMemoryCache() {
        return OBJECT_MEMORY_CACHE;
    }
}
