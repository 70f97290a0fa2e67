/*
 * Sends every kit message to Android's log under one tag, gated by two static switches. Logging
 * starts on and debug starts off. setLogEnabled and setDebugMode change these switches for all
 * later calls.
 */
package netease.permission.sdk.utils;

import android.util.Log;

/**
 * The UI kit's log: debug lines only in debug mode, nothing at all when logging is off.
 */
public class LogUtils {
    private static final String TAG = "UIKitSDK";
    private static boolean debugMode = false;
    private static boolean logEnabled = true;

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void log(String msg) {
        if (logEnabled) {
            // String.valueOf turns a null message into "null" rather than failing.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg, Object... args) {
        if (logEnabled && debugMode) {
            // Formats only when arguments are passed, so a message containing % with no arguments
            // is logged as it is. For example, debug("%d files", 3) logs "3 files".
            Log.d(TAG, args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
        }
    }

    public static void error(String msg) {
        if (logEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg, Throwable e) {
        if (logEnabled) {
            Log.e(TAG, String.valueOf(msg), e);
        }
    }

    public static void logException(String tag, Throwable e, String where) {
        if (logEnabled) {
            // Puts the caller's tag and place into the message, such as "ColorSettings apply",
            // because all lines share one log tag.
            Log.e(TAG, tag + " " + where, e);
        }
    }
}
