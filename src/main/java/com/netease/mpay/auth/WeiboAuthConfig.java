package com.netease.mpay.auth;

/**
 * The game's Weibo app: its app key and the redirect URL registered for it.
 */
public class WeiboAuthConfig {
    public final String appKey;
    public final String redirectUrl;

    public WeiboAuthConfig(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }
}
