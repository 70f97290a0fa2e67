package com.netease.mpay;

import android.util.Log;

/**
 * The library's log: one tag, messages and caught exceptions.
 */
public class Logger {
    private static final String TAG = "mpay";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        log(message);
    }

    public static void info(String message) {
        log(message);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }
}
