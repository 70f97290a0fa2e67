/*
 * Stand-in for the shaded okhttp the epay SDK names (com.netease.epay.okhttp3): a thin class handing on to
 * the served okhttp 3.12 (okhttp3.*), with only the members the epay code calls.
 */
package com.netease.epay.okhttp3;

import java.util.concurrent.TimeUnit;

public final class OkHttpClient {
    private final okhttp3.OkHttpClient real;

    private OkHttpClient(okhttp3.OkHttpClient real) {
        this.real = real;
    }

    public Call newCall(Request request) {
        return new Call(real.newCall(request.real), request);
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder real = new okhttp3.OkHttpClient.Builder();

        public Builder retryOnConnectionFailure(boolean retry) {
            real.retryOnConnectionFailure(retry);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            real.connectTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(real.build());
        }
    }
}
