/*
 * Prefixes each tag with "UniPayment " and passes the call to android.util.Log; String.valueOf
 * logs a null message as the text "null".
 */
package com.netease.ntunisdk.paylib.log;

import android.util.Log;

/**
 * The payment library's log, under one tag prefix.
 */
public class LogHelper {
    private static final String PREFIX = "UniPayment ";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
