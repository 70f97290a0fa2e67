package com.netease.cc.utils;

import android.util.Log;

/**
 * The recorder's log. Level 0 shows everything, 1 hides log() (debug) lines, 2 shows errors only.
 */
public class Logger {
    private static volatile int logLevel = 0;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void log(String tag, String msg) {
        if (logLevel <= 0) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= 1) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
