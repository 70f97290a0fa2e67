package com.netease.mpay;

import android.text.TextUtils;

/**
 * String checks of the pages.
 */
public class StringUtils {
    /**
     * A string worth showing: not empty and not the text "null".
     */
    public static boolean isValidString(String value) {
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value.trim()) && value.trim().length() > 0;
    }
}
