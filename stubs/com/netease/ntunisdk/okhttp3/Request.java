package com.netease.ntunisdk.okhttp3;

/**
 * Thin stand-in for the shaded OkHttp copy the SDK names (com.netease.ntunisdk.okhttp3): it hands
 * on to the real okhttp3 3.12 from Maven Central. Only the members the callers use.
 */
public class Request {
    final okhttp3.Request real;

    Request(okhttp3.Request real) {
        this.real = real;
    }

    public static class Builder {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        public Builder url(String url) {
            real.url(url);
            return this;
        }

        public Request build() {
            return new Request(real.build());
        }
    }
}
