/*
 * Holds one shared Gson instance so callers reuse it rather than build their own.
 */
package com.netease.epay.sdk.base.util;

import com.google.gson.Gson;

public class SdkGson {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
