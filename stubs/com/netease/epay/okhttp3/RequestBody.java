/*
 * Stand-in for the shaded okhttp the epay SDK names (com.netease.epay.okhttp3): a thin class handing on to
 * the served okhttp 3.12 (okhttp3.*), with only the members the epay code calls.
 */
package com.netease.epay.okhttp3;

public final class RequestBody {
    final okhttp3.RequestBody real;

    private RequestBody(okhttp3.RequestBody real) {
        this.real = real;
    }

    public static RequestBody create(MediaType type, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(type == null ? null : type.real, content));
    }
}
