package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.VerifyResponse;

import org.json.JSONObject;

/**
 * Whether the verification of an account, asked for with this token, has been done.
 */
public class VerifyTokenRequest extends Request {
    public VerifyTokenRequest(String devId, String uid, String verifyToken) {
        super("/mpay/login/verify_token");
        put("device_id", devId);
        put("uid", uid);
        put("verify_token", verifyToken);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new VerifyResponse(json.optBoolean("success"));
    }
}
