/*
 * Formats a method name and its parts into one line and hands it to UniSdkUtils at debug or error
 * level, under the tag the caller gives.
 */
package com.netease.ntunisdk.ccmomentsdk;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;

/**
 * Log lines of the ccmoment channel: "method: part part ...", through the UniSDK log.
 */
public class CmLog {
    private static String join(String method, Object... parts) {
        StringBuilder sb = new StringBuilder(method).append(":");
        for (Object part : parts) {
            // An Object[] part prints its elements, e.g. ("init", "ok", {1, 2}) gives "init: ok
            // [1, 2]"; any other part prints through String.valueOf, so null prints "null".
            sb.append(' ').append(part instanceof Object[] ? Arrays.toString((Object[]) part) : part);
        }
        return sb.toString();
    }

    public static void d(String tag, String method, Object... parts) {
        UniSdkUtils.d(tag, join(method, parts));
    }

    public static void e(String tag, String method, Object... parts) {
        UniSdkUtils.e(tag, join(method, parts));
    }

    public static void e2(String tag, String method, Throwable t) {
        UniSdkUtils.e(tag, join(method, t.toString()));
    }
}
