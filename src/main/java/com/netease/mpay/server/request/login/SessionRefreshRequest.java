package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.SessionResponse;

import org.json.JSONObject;

/**
 * Refreshes a stored account's session from this device; with force the server issues a new token.
 */
public class SessionRefreshRequest extends Request {
    public SessionRefreshRequest(String devId, String token, boolean force, String extra) {
        super("/mpay/uc/session_refresh");
        put("device_id", devId);
        put("token", token);
        put("force", force ? "1" : "0");
        put("extra", extra);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new SessionResponse(json.optString("uid"), json.optString("token"));
    }
}
