package com.netease.ntunisdk.okhttp3;

import java.io.IOException;

/**
 * Thin stand-in for the shaded OkHttp copy the SDK names (com.netease.ntunisdk.okhttp3): it hands
 * on to the real okhttp3 3.12 from Maven Central. Only the members the callers use.
 */
public class Call {
    private final okhttp3.Call real;
    private final Request request;

    Call(okhttp3.Call real, Request request) {
        this.real = real;
        this.request = request;
    }

    public Request request() {
        return request;
    }

    public void enqueue(final Callback callback) {
        real.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                try {
                    callback.onResponse(Call.this, new Response(response));
                } finally {
                    response.close();
                }
            }
        });
    }
}
