package com.netease.mpay.storage.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Images fetched from the pay server's links (QR codes, channel icons), sized for their view.
 */
public class ImageStore {
    private static final Map<String, Bitmap> CACHE = new HashMap<>();

    /**
     * The image at url scaled to width x height (keepRatio: fit inside, keeping its shape); null
     * when it can't be had. With cache the image is kept for the next call with the same link.
     */
    public Bitmap loadBitmap(String url, int width, int height, boolean keepRatio, boolean cache) {
        if (url == null) {
            return null;
        }
        String key = url + "@" + width + "x" + height + keepRatio;
        synchronized (CACHE) {
            if (cache && CACHE.containsKey(key)) {
                return CACHE.get(key);
            }
        }
        Bitmap bitmap;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int w = width;
        int h = height;
        if (keepRatio && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (cache) {
            synchronized (CACHE) {
                CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
