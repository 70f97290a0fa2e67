package com.netease.mpay.server.request.login;

/**
 * Logs a stored account in again with the token it holds (and a verification when asked).
 */
public class ThirdPartyLoginRequest extends LoginRequest {
    public ThirdPartyLoginRequest(String appId, String uid, String sessionToken, String userName, String config, String deviceId, boolean verify) {
        super("/mpay/login/token", deviceId);
        put("uid", uid);
        put("token", sessionToken);
        put("user_name", userName);
        put("verify", verify ? "1" : "0");
    }

    public void setExtraData(String extraData) {
        put("extra", extraData);
    }
}
