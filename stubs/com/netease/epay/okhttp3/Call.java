/*
 * Stand-in for the shaded okhttp the epay SDK names (com.netease.epay.okhttp3): a thin class handing on to
 * the served okhttp 3.12 (okhttp3.*), with only the members the epay code calls.
 */
package com.netease.epay.okhttp3;

import java.io.IOException;

public final class Call {
    private final okhttp3.Call real;
    private final Request request;

    Call(okhttp3.Call real, Request request) {
        this.real = real;
        this.request = request;
    }

    public void enqueue(final Callback callback) {
        final Call self = this;
        real.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(self, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                try {
                    callback.onResponse(self, new Response(response, request));
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        real.cancel();
    }
}
