package com.netease.mpay.server.request.login;

import com.netease.mpay.server.response.AccountRelatedResponse;
import com.netease.mpay.server.response.LoginResponse2;

import org.json.JSONObject;

/**
 * An account login: by account name and password, or finishing a pending login (its uid and
 * token) by password or by the SMS code sent for it. The latter may answer with a related
 * account instead of a login.
 */
public class AccountLoginRequest extends LoginRequest {
    public AccountLoginRequest(String devId, String account, String password) {
        super("/mpay/login/urs", devId);
        put("account", account);
        put("password", password);
    }

    public AccountLoginRequest(String devId, String uid, int loginType, String token, String captcha, String password) {
        super("/mpay/login/account", devId);
        put("uid", uid);
        put("login_type", String.valueOf(loginType));
        put("token", token);
        put("captcha", captcha);
        put("password", password);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        JSONObject related = json.optJSONObject("related");
        if (related != null) {
            return AccountRelatedResponse.parse(related);
        }
        return LoginResponse2.parse(json);
    }
}
