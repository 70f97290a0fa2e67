package com.netease.mpay.server.response;

import android.graphics.Bitmap;

/**
 * User info fetched ahead, with the avatar and icon pictures that could be loaded.
 */
public class PrefetchResult {
    public final MobileInfo info;
    public Bitmap avatar;
    public Bitmap icon;

    public PrefetchResult(MobileInfo info) {
        this.info = info;
    }
}
