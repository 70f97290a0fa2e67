package com.netease.mpay.server.request.login;

import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.server.response.TokenResponse;

import org.json.JSONObject;

/**
 * A call made with a token: the logged-in account authorizing a token (answered with a ticket),
 * this device trading a token for its account's session, or an account's session token logging it
 * in.
 */
public class TokenLoginRequest extends LoginRequest {
    private static final int AUTHORIZE = 0;
    private static final int EXCHANGE = 1;
    private static final int LOGIN = 2;
    private final int kind;

    /** The logged-in account (session token, uid, name) authorizes the token. */
    public TokenLoginRequest(String sessionToken, String uid, String userName, String token) {
        super("/mpay/login/token_auth", null);
        put("uid", uid);
        put("session_token", sessionToken);
        put("user_name", userName);
        put("auth_token", token);
        kind = AUTHORIZE;
    }

    /** This device trades the token for its account's session. */
    public TokenLoginRequest(String devId, String token) {
        super("/mpay/login/token_exchange", devId);
        put("login_token", token);
        kind = EXCHANGE;
    }

    /** The account's session token logs it in on this device. */
    public TokenLoginRequest(String devId, String config, String sessionToken, String uid, String userName, String mobileInfo) {
        super("/mpay/login/token", devId);
        put("uid", uid);
        put("token", sessionToken);
        put("user_name", userName);
        put("mobile_info", mobileInfo);
        kind = LOGIN;
    }

    @Override
    public Object parseResponse(JSONObject json) {
        if (kind == AUTHORIZE) {
            return AlipayOrder.read(json);
        } else if (kind == EXCHANGE) {
            return new TokenResponse(json.optString("uid", null), json.optString("token", null));
        }
        return super.parseResponse(json);
    }
}
