package com.netease.mpay;

import android.content.Context;

/**
 * Resource look-ups of the library.
 */
public class ResourceUtils {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * The theme a host applies; the library's styles are used as they are.
     */
    public static int getStyle(int styleId) {
        return styleId;
    }

    /**
     * The titles' typeface: bold.
     */
    public static android.graphics.Typeface getTitleTypeface() {
        return android.graphics.Typeface.DEFAULT_BOLD;
    }
}
