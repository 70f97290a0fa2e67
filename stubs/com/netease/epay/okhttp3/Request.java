/*
 * Stand-in for the shaded okhttp the epay SDK names (com.netease.epay.okhttp3): a thin class handing on to
 * the served okhttp 3.12 (okhttp3.*), with only the members the epay code calls.
 */
package com.netease.epay.okhttp3;

public final class Request {
    final okhttp3.Request real;
    private final Object tag;

    private Request(okhttp3.Request real, Object tag) {
        this.real = real;
        this.tag = tag;
    }

    public Object tag() {
        return tag;
    }

    public static class Builder {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();
        private Object tag;

        public Builder url(String url) {
            real.url(url);
            return this;
        }

        public Builder header(String name, String value) {
            real.header(name, value);
            return this;
        }

        public Builder post(RequestBody body) {
            real.post(body.real);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Request build() {
            return new Request(real.build(), tag);
        }
    }
}
