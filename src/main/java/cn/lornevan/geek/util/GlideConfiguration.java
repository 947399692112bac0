/*
 * Glide module that keeps up to 50 MB of image disk cache in the directory from
 * Config.getRootDirImages() and up to 10 MB in memory, and registers no extra components.
 */
package cn.lornevan.geek.util;

import android.content.Context;

import cn.lornevan.geek.Config;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideConfiguration implements GlideModule {

    /**
     * Byte sizes: 10 * 1024 * 1024 = 10,485,760 for memory and 50 * 1024 * 1024 = 52,428,800 for
     * disk.
     */
    private static final int MB = 1024 * 1024;
    private static final int MEMROY_CACHE_SIZE = 10 * MB;
    private static final int DISK_CACHE_SIZE = 50 * MB;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The directory is created when the factory builds the cache; the result of mkdirs is
        // ignored, and DiskLruCacheWrapper.get receives the directory either way.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                File cacheDir = new File(Config.getRootDirImages());
                cacheDir.mkdirs();
                return DiskLruCacheWrapper.get(cacheDir, DISK_CACHE_SIZE);
            }
        });
        builder.setMemoryCache(new LruResourceCache(MEMROY_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
