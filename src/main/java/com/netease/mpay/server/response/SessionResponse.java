package com.netease.mpay.server.response;

/**
 * A refreshed session: the account and its token now.
 */
public class SessionResponse {
    public final String uid;
    public final String token;

    public SessionResponse(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
