/*
 * Reads and writes string and boolean values in one private preferences file.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "epaysdk_sp";

    private static SharedPreferences sp(Context context) {
        // The application context makes any context passed in open the same file.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        // apply() returns at once and writes to disk in the background, while reads in the same
        // process see the value right away. Writing null removes the key.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
