/*
 * Loads the "shared-texture" native library and caches success in a static flag, so later calls
 * return true at once; a failed load is logged and tried again on the next call.
 */
package com.netease.cc.utils;

import android.util.Log;

public class SharedTextureLoader {
    static private boolean loaded = false;

    public static boolean loadSharedTexture() {
        if (loaded) {
            return true;
        }
        try {
            System.loadLibrary("shared-texture");
            // Set only after loadLibrary returns, so a failure leaves the flag false.
            loaded = true;
        } catch (UnsatisfiedLinkError | Exception e) {
            Log.e("SharedTexture", "Load shared-texture Fail " + e.toString());
        }
        return loaded;
    }
}
