/*
 * Stand-in for the okhttp 3 copy shaded into com.netease.ntunisdk.okhttp3: a thin class that hands on to the
 * served okhttp 3.12 (com.squareup.okhttp3:okhttp), with only the members the first commit calls.
 */
package com.netease.ntunisdk.okhttp3;

public class MediaType {
    final okhttp3.MediaType delegate;

    private MediaType(okhttp3.MediaType delegate) {
        this.delegate = delegate;
    }

    public static MediaType parse(String type) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(type);
        return parsed == null ? null : new MediaType(parsed);
    }
}
