package com.netease.mpay.widget.media;

import com.bumptech.glide.RequestBuilder;

/**
 * How a loaded image is shaped for its view: an avatar is cropped to a circle.
 */
public class ImageTransform {
    <T> RequestBuilder<T> apply(RequestBuilder<T> request) {
        return request.circleCrop();
    }
}
