package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.DouyinAuthResponse;

import org.json.JSONObject;

/**
 * Authorizes the Douyin session for the account of the token, from this device: whether the
 * authorization finished on the Douyin side, and its extra data.
 */
public class DouyinAuthRequest extends Request {
    public DouyinAuthRequest(String devId, String token, boolean finished, String extraJson) {
        super("/mpay/login/douyin_auth");
        put("device_id", devId);
        put("token", token);
        put("finished", finished ? "1" : "0");
        put("extra", extraJson);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new DouyinAuthResponse(json.optBoolean("success"));
    }
}
