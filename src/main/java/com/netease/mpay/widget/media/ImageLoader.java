package com.netease.mpay.widget.media;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows an image from an address in a view, the placeholder until (or unless) it loads.
 */
public class ImageLoader {

    public static void load(ImageView view, String url, int size, int placeholder) {
        view.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(view).load(url).placeholder(placeholder).override(size).into(view);
    }
}
