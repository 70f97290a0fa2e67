/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, weighing each entry by its
 * byte size against a 20 MB budget. The instance is created lazily under a class lock, and
 * putBitmap will not store a bitmap larger than the whole budget.
 */
package com.netease.epay.sdk.base.image;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapCache {
    final LruCache<String, Bitmap> cache;

    private static BitmapCache instance;

    private BitmapCache(int maxMemory) {
        // LruCache rejects a max size of zero or less, so 0 is raised to 1.
        cache = new LruCache<String, Bitmap>(maxMemory == 0 ? 1 : maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                if (bitmap != null) {
                    // From KitKat the allocation size also counts a reused buffer, which can
                    // exceed the pixel byte count.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return bitmap.getAllocationByteCount();
                    } else {
                        return bitmap.getByteCount();
                    }
                }
                return super.sizeOf(key, bitmap);
            }
        };
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache(20 * 1024 * 1024); //20M
                }
            }
        }
        return instance;
    }

    int getMaxSize() {
        return cache.maxSize();
    }

    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    void putBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
        int size;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            size = bitmap.getAllocationByteCount();
        } else {
            size = bitmap.getByteCount();
        }
        // Storing it would make the cache evict every entry, itself included; e.g. a 2000x3000
        // ARGB_8888 image is 24,000,000 bytes, over the 20,971,520 cap, so any older entry under
        // that key is dropped instead of left stale.
        if (size > getMaxSize()) {
            cache.remove(url);
        } else {
            cache.put(url, bitmap);
        }
    }
}
