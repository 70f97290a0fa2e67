package com.netease.mpay.widget.media;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.graphics.drawable.Drawable;

/**
 * Shows an image from an address in a view, at the size asked for.
 */
public class ImageLoader {
    private final String url;
    private final int width;
    private final int height;
    private ImageTransform transform;
    private int placeholder;
    private int errorImage;

    public ImageLoader(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public ImageLoader placeholder(int drawable) {
        this.placeholder = drawable;
        return this;
    }

    public ImageLoader errorImage(int drawable) {
        this.errorImage = drawable;
        return this;
    }

    public ImageLoader transform(ImageTransform transform) {
        this.transform = transform;
        return this;
    }

    /**
     * Loads into the view; the game id names the game whose page shows it (the cache is shared).
     */
    public void load(Context context, String gameId, ImageView view) {
        if (view != null && placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(view).load(url).override(width, height);
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        if (errorImage != 0) {
            request = request.error(errorImage);
        }
        if (transform != null) {
            request = transform.apply(request);
        }
        request.into(view);
    }

    /**
     * The pay pages' form: the placeholder until (or unless) the image loads.
     */
    public static void load(ImageView view, String url, int size, int placeholder) {
        view.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(view).load(url).placeholder(placeholder).override(size).into(view);
    }
}
