/*
 * OkHttp callback for one file download. It streams the response body into the target file, syncs
 * it to disk and compares the written size with the reported content length. The outcome is posted
 * back to the supplied looper through DownloadResultNotifier. Each path, network failure, bad
 * status or write error, ends with exactly one notification when a listener is set.
 */
package com.netease.epay.sdk.base.network;

import android.os.Looper;
import android.os.SystemClock;

import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.Callback;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

class FileDownloader$1 implements Callback {
    final FileDownloader downloader;
    final String url;
    final FileDownloader.DownloadListener listener;
    final Looper looper;
    final File file;

    FileDownloader$1(FileDownloader downloader, String url, FileDownloader.DownloadListener listener, Looper looper, File file) {
        this.downloader = downloader;
        this.url = url;
        this.listener = listener;
        this.looper = looper;
        this.file = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("FileDownloader IOException " + this.url, e);
        if (this.listener != null) {
            // Network failures never reach onResponse; the IOException becomes the failure
            // message.
            UIDispatcher.runOnLooperThread(null, new DownloadResultNotifier(this, false, e), this.looper);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Buffer size is taken from the owning downloader for each response.
        byte[] buffer = new byte[this.downloader.bufferSize];
        boolean success = false;
        FileOutputStream fos = null;
        InputStream in = null;
        IOException error = null;
        try {
            // A non-2xx status, e.g. 404, becomes "Unexpected code 404" and is handled by the
            // catch below like a write error.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            // OkHttp reports -1 when the length is unknown, so such downloads always hit the
            // size-mismatch report below.
            long contentLength = response.body().contentLength();
            LogUtil.d("contentLength size:" + contentLength);

            in = response.body().byteStream();
            fos = new FileOutputStream(this.file);

            int length = 0;

            while ((length = in.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }

            fos.flush();
            // Forces the bytes to storage before success is reported, so the listener sees the
            // complete file.
            fos.getFD().sync();

            // Set before the size check: a size mismatch is only reported and the download still
            // counts as successful.
            success = true;
            File _file = this.file;
            if (_file.length() != contentLength) {
                String msg = "lic file size not equal:" + _file.length() + "!=" + contentLength;
                HashMap<String, String> extras = new HashMap<>(2);
                extras.put("contentLength", String.valueOf(contentLength));
                extras.put("fileSize", String.valueOf(_file.length()));
                ExceptionUtil.uploadSentry("EP01G4", msg, extras);
                SystemClock.sleep(50);
            }
        } catch (IOException e) {
            error = e;
            ExceptionUtil.handleException(e, "EP0146");
            LogUtil.e("FileDownloader IOException " + this.url, e);
        } finally {
            // Streams are closed on every path, including a failed status where neither was
            // opened.
            FileUtil.closeStream(fos);
            FileUtil.closeStream(in);
            // Runs in finally so that a listener is notified even if a non-IOException escapes;
            // success is then false and error null, giving "Unknown error".
            if (listener != null) {
                UIDispatcher.runOnLooperThread(null, new DownloadResultNotifier(this, success, error), looper);
            }
        }
    }
}
