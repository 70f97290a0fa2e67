/*
 * Builds image cache keys from url and size, and decodes image bytes at a power-of-two sample
 * size.
 */
package com.netease.epay.sdk.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class EpayBitmapUtil {
    public static String createImageKey(String url, int width, int height) {
        return url + "#" + width + "x" + height;
    }

    /**
     * Decodes the image, sampled down to about the wanted size.
     */
    public static Bitmap getNetImage(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // A width or height of zero or less skips sampling and decodes at full size.
        if (width > 0 && height > 0) {
            // Sample doubles while the next halving still covers both sizes; e.g. 1000x800 for
            // 200x200: 500x400 and 250x200 fit, 125x100 does not, so sample is 4.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
