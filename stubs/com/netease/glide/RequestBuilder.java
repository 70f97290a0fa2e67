package com.netease.glide;

import android.graphics.drawable.Drawable;

import com.netease.glide.request.target.CustomTarget;

/**
 * Thin stand-in for the shaded Glide copy the SDK names (com.netease.glide): it hands on to the
 * real Glide 4 from Maven Central. Only the members the callers use.
 */
public class RequestBuilder {
    private final com.bumptech.glide.RequestBuilder<Drawable> real;

    RequestBuilder(com.bumptech.glide.RequestBuilder<Drawable> real) {
        this.real = real;
    }

    public <T extends CustomTarget<Drawable>> T into(final T target) {
        real.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource,
                                        com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                target.onResourceReady(resource, null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                target.onLoadCleared(placeholder);
            }
        });
        return target;
    }
}
