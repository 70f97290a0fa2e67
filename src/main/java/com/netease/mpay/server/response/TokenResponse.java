package com.netease.mpay.server.response;

/**
 * The session a token was traded for: the account and its token.
 */
public class TokenResponse extends SessionResponse {
    public TokenResponse(String uid, String token) {
        super(uid, token);
    }
}
