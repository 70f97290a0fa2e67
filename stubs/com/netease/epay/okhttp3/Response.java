/*
 * Stand-in for the shaded okhttp the epay SDK names (com.netease.epay.okhttp3): a thin class handing on to
 * the served okhttp 3.12 (okhttp3.*), with only the members the epay code calls.
 */
package com.netease.epay.okhttp3;

public final class Response {
    private final okhttp3.Response real;
    private final Request request;

    Response(okhttp3.Response real, Request request) {
        this.real = real;
        this.request = request;
    }

    public int code() {
        return real.code();
    }

    public boolean isSuccessful() {
        return real.isSuccessful();
    }

    public ResponseBody body() {
        return real.body() == null ? null : new ResponseBody(real.body());
    }

    public Request request() {
        return request;
    }

    public okhttp3.Headers headers() {
        return real.headers();
    }
}
