/*
 * Stand-in for the shaded okhttp the epay SDK names (com.netease.epay.okhttp3): a thin class handing on to
 * the served okhttp 3.12 (okhttp3.*), with only the members the epay code calls.
 */
package com.netease.epay.okhttp3;

import java.io.IOException;
import java.io.InputStream;

public final class ResponseBody {
    private final okhttp3.ResponseBody real;

    ResponseBody(okhttp3.ResponseBody real) {
        this.real = real;
    }

    public byte[] bytes() throws IOException {
        return real.bytes();
    }

    public long contentLength() {
        return real.contentLength();
    }

    public InputStream byteStream() {
        return real.byteStream();
    }
}
