package com.netease.glide;

/**
 * Thin stand-in for the shaded Glide copy the SDK names (com.netease.glide): it hands on to the
 * real Glide 4 from Maven Central. Only the members the callers use.
 */
public class RequestManager {
    private final com.bumptech.glide.RequestManager real;

    RequestManager(com.bumptech.glide.RequestManager real) {
        this.real = real;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(real.load(url));
    }
}
