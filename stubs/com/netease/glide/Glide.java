package com.netease.glide;

import android.app.Activity;

/**
 * Thin stand-in for the shaded Glide copy the SDK names (com.netease.glide): it hands on to the
 * real Glide 4 from Maven Central. Only the members the callers use.
 */
public class Glide {

    public static RequestManager with(Activity activity) {
        return new RequestManager(com.bumptech.glide.Glide.with(activity));
    }
}
