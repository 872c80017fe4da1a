// Replacement of the maker's library (bigapple bitmap), written from the app's calls: a size-bounded LRU memory cache whose entries may carry an expiry time.
package com.selmelia.andframe.bigapple.bitmap.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用的内存缓存。每个条目的大小由sizeOf决定（默认1，即按条数），总大小超过maxSize时淘汰最久未用的条目。
 * put(key, value, expiryTimestamp)的条目到期（System.currentTimeMillis() >= expiryTimestamp）后get返回null并移除。
 */
public class LruMemoryCache<K, V> {

    private static final long NEVER = Long.MAX_VALUE;

    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final Map<K, Long> expiries = new LinkedHashMap<K, Long>();
    private final int maxSize;
    private int size;

    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    /**
     * 条目的大小，子类可按字节数计算。
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    public synchronized V get(K key) {
        V value = map.get(key);
        if (value == null) {
            return null;
        }
        Long expiry = expiries.get(key);
        if (expiry != null && System.currentTimeMillis() >= expiry) {
            remove(key);
            return null;
        }
        return value;
    }

    public V put(K key, V value) {
        return put(key, value, NEVER);
    }

    public synchronized V put(K key, V value, long expiryTimestamp) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        V previous = map.put(key, value);
        size += sizeOf(key, value);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        if (expiryTimestamp == NEVER) {
            expiries.remove(key);
        } else {
            expiries.put(key, expiryTimestamp);
        }
        trimToSize(maxSize);
        return previous;
    }

    public synchronized V remove(K key) {
        V previous = map.remove(key);
        expiries.remove(key);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        return previous;
    }

    private void trimToSize(int max) {
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        while (size > max && it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            size -= sizeOf(eldest.getKey(), eldest.getValue());
            expiries.remove(eldest.getKey());
            it.remove();
        }
    }

    public synchronized void evictAll() {
        map.clear();
        expiries.clear();
        size = 0;
    }

    public synchronized int size() {
        return size;
    }

    public synchronized int maxSize() {
        return maxSize;
    }
}
