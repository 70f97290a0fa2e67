package com.netease.mpay.server.request;

import com.netease.mpay.server.response.SessionResponse;

import org.json.JSONObject;

import java.util.Map;

/**
 * Authorizes the logged-in account's mobile scope from this device; in mode 1 the params name the
 * mobile number (snsapi_mobile).
 */
public class MobileAuthRequest extends Request {
    public MobileAuthRequest(String appId, String devId, String uid, String token, String deviceKey, int mode, Map params) {
        super("/mpay/login/mobile_auth");
        put("device_id", devId);
        put("uid", uid);
        put("token", token);
        put("device_key", deviceKey);
        put("mode", String.valueOf(mode));
        put("params", new JSONObject(params).toString());
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new SessionResponse(json.optString("uid"), json.optString("token"));
    }
}
