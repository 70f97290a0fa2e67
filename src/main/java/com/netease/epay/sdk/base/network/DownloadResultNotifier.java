/*
 * Runnable posted to the caller's looper to deliver one download result to the listener. It calls
 * onSuccess with the target file, or onFailed with the exception message. When no exception was
 * recorded, it uses "Unknown error".
 */
package com.netease.epay.sdk.base.network;

class DownloadResultNotifier implements Runnable {
    final FileDownloader$1 callback;
    final boolean success;
    final Exception error;

    DownloadResultNotifier(FileDownloader$1 callback, boolean success, Exception error) {
        this.callback = callback;
        this.success = success;
        this.error = error;
    }

    @Override
    public void run() {
        if (success) {
            callback.listener.onSuccess(callback.file);
        } else {
            FileDownloader.DownloadListener downloadListener = callback.listener;
            String errMsg;
            // error is null when success is false but no IOException was caught, for example when
            // a runtime exception left onResponse early.
            if (error != null) {
                errMsg = error.getMessage();
            } else {
                errMsg = "Unknown error";
            }
            downloadListener.onFailed(errMsg);
        }
    }
}
