package com.netease.ntunisdk.okhttp3;

/**
 * Thin stand-in for the shaded OkHttp copy the SDK names (com.netease.ntunisdk.okhttp3): it hands
 * on to the real okhttp3 3.12 from Maven Central. Only the members the callers use.
 */
public class OkHttpClient {
    final okhttp3.OkHttpClient real;

    public OkHttpClient() {
        real = new okhttp3.OkHttpClient();
    }

    public Call newCall(Request request) {
        return new Call(real.newCall(request.real), request);
    }
}
