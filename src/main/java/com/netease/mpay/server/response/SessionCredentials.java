package com.netease.mpay.server.response;

/**
 * What a session login is made for: the app the session belongs to.
 */
public class SessionCredentials {
    public final String appId;

    public SessionCredentials(String appId) {
        this.appId = appId;
    }
}
