/*
 * Stand-in for the okhttp 3 copy shaded into com.netease.ntunisdk.okhttp3: a thin class that hands on to the
 * served okhttp 3.12 (com.squareup.okhttp3:okhttp), with only the members the first commit calls.
 */
package com.netease.ntunisdk.okhttp3;

public class RequestBody {
    final okhttp3.RequestBody delegate;

    private RequestBody(okhttp3.RequestBody delegate) {
        this.delegate = delegate;
    }

    public static RequestBody create(MediaType contentType, String content) {
        return new RequestBody(okhttp3.RequestBody.create(contentType == null ? null : contentType.delegate, content));
    }
}
