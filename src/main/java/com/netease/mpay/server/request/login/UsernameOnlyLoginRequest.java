package com.netease.mpay.server.request.login;

/**
 * Logs in by a user name alone (no password goes with it).
 */
public class UsernameOnlyLoginRequest extends LoginRequest {
    public UsernameOnlyLoginRequest(String devId, String username) {
        super("/mpay/oauth/username", devId);
        put("username", username);
    }
}
