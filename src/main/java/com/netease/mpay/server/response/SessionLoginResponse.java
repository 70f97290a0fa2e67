package com.netease.mpay.server.response;

/**
 * A session login: the account, the session the server opened for it and its login channel.
 */
public class SessionLoginResponse {
    public final String uid;
    public final String sessionId;
    public final String loginChannel;

    public SessionLoginResponse(String uid, String sessionId, String loginChannel) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.loginChannel = loginChannel;
    }
}
