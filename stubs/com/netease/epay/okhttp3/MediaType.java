/*
 * Stand-in for the shaded okhttp the epay SDK names (com.netease.epay.okhttp3): a thin class handing on to
 * the served okhttp 3.12 (okhttp3.*), with only the members the epay code calls.
 */
package com.netease.epay.okhttp3;

public final class MediaType {
    final okhttp3.MediaType real;

    private MediaType(okhttp3.MediaType real) {
        this.real = real;
    }

    public static MediaType parse(String type) {
        okhttp3.MediaType real = okhttp3.MediaType.parse(type);
        return real == null ? null : new MediaType(real);
    }
}
