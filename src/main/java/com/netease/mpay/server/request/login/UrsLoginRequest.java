package com.netease.mpay.server.request.login;

/**
 * A passport login: by password, by the SMS code sent to a bound mobile (the mobile in the
 * password's place), or by the token of an SMS the user sent.
 */
public class UrsLoginRequest extends LoginRequest {
    public UrsLoginRequest(String devId, String account, String password, String captcha, String smsToken) {
        super("/mpay/login/urs", devId);
        put("account", account);
        put("password", password);
        put("captcha", captcha);
        put("sms_token", smsToken);
    }
}
