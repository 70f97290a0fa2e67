package com.netease.epay.sdk.base.util;

import android.util.Log;

import com.netease.epay.sdk.base.core.SdkConfig;

/**
 * SDK log: everything goes to logcat under the tag "epaysdk"; debug and verbose lines only while
 * SdkConfig.isLogEnable is set.
 */
public class LogUtil {
    private static final String TAG = "epaysdk";

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void v(String msg, Object... args) {
        if (SdkConfig.isLogEnable) {
            Log.v(TAG, format(msg, args));
        }
    }

    public static void d(String msg) {
        if (SdkConfig.isLogEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (SdkConfig.isLogEnable) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    /**
     * Long texts (whole responses) are logged in pieces, logcat cuts a line at about 4k.
     */
    public static void dMax(String tag, String msg) {
        if (!SdkConfig.isLogEnable || msg == null) {
            return;
        }
        for (int i = 0; i < msg.length(); i += 3000) {
            Log.d(TAG, tag + ": " + msg.substring(i, Math.min(msg.length(), i + 3000)));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        e(tag + ": " + msg, t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
