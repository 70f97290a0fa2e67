/*
 * Stand-in for the okhttp 3 copy shaded into com.netease.ntunisdk.okhttp3: a thin class that hands on to the
 * served okhttp 3.12 (com.squareup.okhttp3:okhttp), with only the members the first commit calls.
 */
package com.netease.ntunisdk.okhttp3;

import java.io.IOException;
import java.io.InputStream;

public class ResponseBody {
    private final okhttp3.ResponseBody delegate;

    ResponseBody(okhttp3.ResponseBody delegate) {
        this.delegate = delegate;
    }

    public String string() throws IOException {
        return delegate.string();
    }

    public InputStream byteStream() {
        return delegate.byteStream();
    }

    public long contentLength() {
        return delegate.contentLength();
    }
}
