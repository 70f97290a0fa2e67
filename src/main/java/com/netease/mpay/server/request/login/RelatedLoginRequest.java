package com.netease.mpay.server.request.login;

import com.netease.mpay.server.response.LoginResponse2;

import org.json.JSONObject;

/**
 * Logs in to the account related to a pending login. The answer is the login, or (as a String)
 * the token of the verification the server asks for first.
 */
public class RelatedLoginRequest extends LoginRequest {
    public RelatedLoginRequest(String devId, String uid, int loginType, String token, String loginChannel, String clientUsername) {
        super("/mpay/login/related", devId);
        put("uid", uid);
        put("login_type", String.valueOf(loginType));
        put("token", token);
        put("login_channel", loginChannel);
        put("client_username", clientUsername);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        if (json.has("verify_token")) {
            return json.optString("verify_token");
        }
        return LoginResponse2.parse(json);
    }
}
