/*
 * Downloads images over HTTP and merges concurrent requests for the same URL. The first start for
 * a URL issues one OkHttp call and registers its listener in a static URL-to-listeners map, while
 * later starts only add their listener to that list. When the call ends, the entry is removed and
 * the listeners in the list are told of success or failure, skipping the starting instance's
 * current listener if that instance has been canceled. Successful decodes are scaled to the
 * requested ImageSize and stored in BitmapCache under a key built from URL and size.
 */
package com.netease.epay.sdk.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StatFs;

import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.Callback;
import com.netease.epay.okhttp3.OkHttpClient;
import com.netease.epay.okhttp3.Request;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import epay.image.ImageSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 图片下载器
 */
public class BitmapDownloader {
    private static final String HTTP = "http";
    /**
     * Shared by all instances and built once, by the first constructor call.
     */
    private static OkHttpClient client;
    private static final String CACHE_DIR = "/epaysdk/caches/img/";
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    private boolean isCanceled = false;

    public interface BitmapDownloadListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String errorMsg);
    }

    /**
     * Holds only in-flight URLs; an entry is removed when its request finishes, so a later start
     * for that URL downloads again.
     */
    private static Map<String, List<BitmapDownloadListener>> downloadingImages = new Hashtable<>();

    private Call nowCall;
    private BitmapDownloadListener bitmapDownloadListener;

    public BitmapDownloader(Context context) {
        if (client == null) {
            synchronized (BitmapDownloader.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(10, TimeUnit.SECONDS).build();
                }
            }
        }
    }

    /**
     * Takes the total size of the volume holding dir as block count times block size, then clamps
     * it; e.g. 64 GB gives about 1.3 GB, cut to 50 MB, while 100 MB gives 2 MB, raised to 5 MB.
     */
    private long calculateDiskCacheSize(File dir) {
        long size = 0;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long available = (Build.VERSION.SDK_INT < 18) ? (long) statFs.getBlockCount() * statFs.getBlockSize()
                    : statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException e) {
            // Reached when StatFs cannot read the path.
            ExceptionUtil.handleException(e, "EP0127");
            // Set the default 5MB.
            size = MIN_DISK_CACHE_SIZE;
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * 获取图片缓存目录
     */
    private File getPicDiskDir(Context applicationContext) {
        // Create the cache directory if it doesn't exist
        File dir = new File(applicationContext.getApplicationContext().getCacheDir(),  CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public void active() {
        isCanceled = false;
    }

    /**
     * This only silences this instance's current listener, also where it joined another
     * instance's download. The request keeps running, and other listeners on the same URL are
     * still notified.
     */
    public void cancel() {
        // The callbacks read this flag only when the request completes, so canceling after start
        // still suppresses this instance's listener.
        isCanceled = true;
        // Iterating a Hashtable's values view is not atomic, so the map stays locked for the whole
        // loop.
        synchronized (downloadingImages) {
            // The instance does not record which URL it joined, so its listener is removed from
            // every list.
            for (List<BitmapDownloadListener> listeners : downloadingImages.values()) {
                listeners.remove(bitmapDownloadListener);
            }
        }
    }

    /**
     * 启动下载
     */
    public void start(final String url, BitmapDownloadListener l, final ImageSize imageSize) {
        // Rejected URLs fail at once without touching the map; the prefix check also admits https,
        // and a null url throws here.
        if (!url.startsWith(HTTP)) {
            l.onFailed("FileUrl is not a http url:" + url);
            return;
        }

        // Only the latest listener is remembered, so cancel on an instance reused for several
        // starts affects only the last one.
        bitmapDownloadListener = l;

        List<BitmapDownloadListener> listeners = downloadingImages.get(url);

        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<BitmapDownloadListener>());
            listeners.add(bitmapDownloadListener);
            downloadingImages.put(url, listeners);
            Request request = new Request.Builder().url(url).build();
            nowCall = client.newCall(request);
            nowCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    e.printStackTrace();

                    // The entry is removed before notifying, so a listener can start the same URL
                    // afresh from inside onFailed.
                    List<BitmapDownloadListener> listeners = downloadingImages.remove(url);
                    if (listeners != null) {
                        for (BitmapDownloadListener listener : listeners) {
                            if (!(isCanceled && listener == bitmapDownloadListener))
                                listener.onFailed(e.getMessage());
                        }
                        listeners.clear();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        byte[] resBytes = response.body().bytes();
                        // A null imageSize or an unreadable body throws and is routed to onFailure
                        // below.
                        Bitmap bitmap = EpayBitmapUtil.getNetImage(resBytes, imageSize.width, imageSize.height);
                        if (bitmap != null) {
                            BitmapCache.getInstance().putBitmap(EpayBitmapUtil.createImageKey(url, imageSize.width, imageSize.height), bitmap);
                            List<BitmapDownloadListener> listeners =  downloadingImages.remove(url);
                            if (listeners != null) {
                                for (BitmapDownloadListener listener : listeners) {
                                    if (!(isCanceled && listener == bitmapDownloadListener))
                                        listener.onSuccess(url, bitmap);
                                }
                                listeners.clear();
                            }
                        } else {
                            // A decode failure goes through the failure path, so joined listeners
                            // are notified and released too.
                            onFailure(call, new IOException("Failed to decode bitmap."));
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handleException(e, "EP0126");
                        onFailure(call, new IOException(e.getMessage()));
                    }
                }
            });
        } else {
            // The contains check keeps a listener that starts the same URL twice from being
            // notified twice.
            if (!listeners.contains(bitmapDownloadListener)) {
                listeners.add(bitmapDownloadListener);
            }
        }
    }
}
