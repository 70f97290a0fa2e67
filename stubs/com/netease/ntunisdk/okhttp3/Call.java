/*
 * Stand-in for the okhttp 3 copy shaded into com.netease.ntunisdk.okhttp3: a thin class that hands on to the
 * served okhttp 3.12 (com.squareup.okhttp3:okhttp), with only the members the first commit calls.
 */
package com.netease.ntunisdk.okhttp3;

import java.io.IOException;

public class Call {
    private final okhttp3.Call delegate;

    Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    public Response execute() throws IOException {
        return new Response(delegate.execute());
    }

    public void enqueue(final Callback callback) {
        delegate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                callback.onResponse(Call.this, new Response(response));
            }
        });
    }

    @Override
    public Call clone() {
        return new Call(delegate.clone());
    }
}
