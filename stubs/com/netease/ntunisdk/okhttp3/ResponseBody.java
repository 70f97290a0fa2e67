package com.netease.ntunisdk.okhttp3;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thin stand-in for the shaded OkHttp copy the SDK names (com.netease.ntunisdk.okhttp3): it hands
 * on to the real okhttp3 3.12 from Maven Central. Only the members the callers use.
 */
public class ResponseBody {
    private final okhttp3.ResponseBody real;

    ResponseBody(okhttp3.ResponseBody real) {
        this.real = real;
    }

    public String string() throws IOException {
        return real.string();
    }

    public InputStream byteStream() {
        return real.byteStream();
    }

    public long contentLength() {
        return real.contentLength();
    }
}
