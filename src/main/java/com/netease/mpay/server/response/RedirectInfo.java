package com.netease.mpay.server.response;

/**
 * Where a link pay goes: the page the web view opens first, and the pattern of the address that is
 * handed to an outside app (the pay app) instead of being loaded.
 */
public class RedirectInfo {
    public final String url;
    public final String returnUrlPattern;

    public RedirectInfo(String url, String returnUrlPattern) {
        this.url = url;
        this.returnUrlPattern = returnUrlPattern;
    }
}
