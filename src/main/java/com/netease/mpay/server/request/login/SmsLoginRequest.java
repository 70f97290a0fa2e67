package com.netease.mpay.server.request.login;

/**
 * Logs a stored account in again by the code sent to its mobile (and its security password,
 * where it has one).
 */
public class SmsLoginRequest extends LoginRequest {
    public SmsLoginRequest(String devId, String uid, String oldToken, String gameId, String smsCode, String securityPwd, boolean relogin) {
        super("/mpay/login/sms", devId);
        put("uid", uid);
        put("old_token", oldToken);
        put("game_id", gameId);
        put("code", smsCode);
        put("security_pwd", securityPwd);
        put("relogin", relogin ? "1" : "0");
    }
}
