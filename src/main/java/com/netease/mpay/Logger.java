package com.netease.mpay;

import android.util.Log;

import java.util.Arrays;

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

    /** A message, and the values it is about when given. */
    public static void debug(String message, Object... args) {
        log(args.length == 0 ? message : message + " " + Arrays.toString(args));
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    public static void error(Throwable e) {
        logException(e);
    }
}
