package com.netease.epay.sdk.base.network;

import android.os.Looper;

import com.netease.epay.okhttp3.OkHttpClient;
import com.netease.epay.okhttp3.Request;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a url into a file; the listener is told on the looper of the calling thread.
 * (Its callback is the named class FileDownloader$1.)
 */
public class FileDownloader {
    public interface DownloadListener {
        void onSuccess(File file);

        void onFailed(String errMsg);
    }

    private static OkHttpClient client;
    final int bufferSize;

    public FileDownloader(int bufferSize) {
        this.bufferSize = bufferSize;
        synchronized (FileDownloader.class) {
            if (client == null) {
                client = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(10, TimeUnit.SECONDS).build();
            }
        }
    }

    public void download(String url, File file, DownloadListener listener) {
        Looper looper = Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new FileDownloader$1(this, url, listener, looper, file));
    }
}
