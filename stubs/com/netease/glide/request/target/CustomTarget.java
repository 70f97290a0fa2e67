package com.netease.glide.request.target;

import android.graphics.drawable.Drawable;

import com.netease.glide.request.transition.Transition;

/**
 * Thin stand-in for the shaded Glide copy the SDK names (com.netease.glide): it hands on to the
 * real Glide 4 from Maven Central. Only the members the callers use.
 */
public abstract class CustomTarget<T> {

    public abstract void onResourceReady(T resource, Transition<? super T> transition);

    public abstract void onLoadCleared(Drawable placeholder);
}
