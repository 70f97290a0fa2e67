package com.netease.mpay.server.response;

/**
 * A session login: the account, the session the server opened for it, its login channel, and
 * the game's settings the server gives with it (null when none).
 */
public class SessionLoginResponse {
    public final String uid;
    public final String sessionId;
    public final String loginChannel;
    public com.netease.mpay.storage.module.UserConfig config;

    public SessionLoginResponse(String uid, String sessionId, String loginChannel) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.loginChannel = loginChannel;
    }
}
