/*
 * Debug-gated logging helpers over android.util.Log. Every tag starts with the fixed "UniSDK NP"
 * prefix, optionally followed by a caller tag. Nothing is written until setDebug(true) is called,
 * except by the e overload that also takes a Throwable.
 */
package com.netease.unisdk.netproxy;

import android.text.TextUtils;
import android.util.Log;

public class L {

    private final static String LOG_TAG = "UniSDK NP";
    /**
     * Shared by every overload and false by default, so all gated calls stay silent until setDebug
     * runs.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean isDebug) {
        L.isDebug = isDebug;
    }

    /**
     * Builds the text through createMsg and, unlike the plain-message overloads, does not skip
     * empty messages.
     */
    public static void d(String tag, String format, Object... args) {
        if (isDebug) {
            Log.d(LOG_TAG + tag, createMsg(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (isDebug) {
            Log.w(LOG_TAG + tag, createMsg(format, args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (isDebug) {
            Log.e(LOG_TAG + tag, createMsg(format, args));
        }
    }

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.e(LOG_TAG + tag, msg);
        }
    }

    public static void d(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (!TextUtils.isEmpty(msg) && isDebug) {
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * Logs even when isDebug is false, and passes the throwable so its stack trace is included.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(LOG_TAG + tag, msg, tr);
    }

    /**
     * With no arguments the format comes back untouched, so a message containing % signs is never
     * run through String.format.
     */
    private static String createMsg(String format, Object... args) {
        if (args.length == 0) {
            return format;
        } else {
            return String.format(format, args);
        }
    }
}
