package com.netease.mpay.server.request.login;

/**
 * Finishes a pending login with the code sent for it, or with the token of an SMS the user sent.
 */
public class VerifyCodeLoginRequest extends LoginRequest {
    public VerifyCodeLoginRequest(String devId, String uid, int loginType, String token, String code, String smsToken) {
        super("/mpay/login/verify_code", devId);
        put("uid", uid);
        put("login_type", String.valueOf(loginType));
        put("token", token);
        put("code", code);
        put("sms_token", smsToken);
    }
}
