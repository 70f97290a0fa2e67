/*
 * Adds the pending login's uid, login type, token and the password to the device_id from
 * LoginRequest. loginType is sent as its decimal text.
 */
package com.netease.mpay.server.request.login;

/**
 * Finishes a pending login with the account's password.
 */
public class PasswordLoginRequest extends LoginRequest {
    public PasswordLoginRequest(String devId, String uid, int loginType, String token, String password) {
        super("/mpay/login/password", devId);
        put("uid", uid);
        put("login_type", String.valueOf(loginType));
        put("token", token);
        put("password", password);
    }
}
