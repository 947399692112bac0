/*
 * Process-wide singleton registry that maps cache path strings to MemoryCache objects in a
 * ConcurrentHashMap, so entries can be put, read and removed from any thread.
 */
package cn.lornevan.geek.util;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryCacheMannage {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MemoryCacheMannage mcm;
    private ConcurrentHashMap<String, MemoryCache> caches = new ConcurrentHashMap<>();

    public static MemoryCacheMannage getInstance() {
        if (mcm == null) {
            synchronized (MemoryCacheMannage.class) {
                if (mcm == null) {
                    mcm = new MemoryCacheMannage();
                }
            }
        }
        return mcm;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null cachePath or memoryCache throws
     * NullPointerException.
     */
    public void put(String cachePath, MemoryCache memoryCache) {
        caches.put(cachePath, memoryCache);
    }

    public MemoryCache get(String cachePath) {
        return caches.get(cachePath);
    }

    public void remove(String cachePath) {
        caches.remove(cachePath);
    }

    /**
     * Returns the live map, so callers' changes act on the registry directly.
     */
    public ConcurrentHashMap<String, MemoryCache> getCaches() {
        return caches;
    }

    public void clear() {
        caches.clear();
    }
}
