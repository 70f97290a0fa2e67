package com.netease.mpay.storage.store.base;

import android.graphics.Bitmap;

/**
 * An image kept in storage, with the name it shows.
 */
public class StoreImage {
    public final Bitmap bitmap;
    public final String name;

    public StoreImage(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }
}
