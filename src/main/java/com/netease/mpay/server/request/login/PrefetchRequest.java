package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.MobileInfo;

import org.json.JSONObject;

/**
 * Fetches ahead the user info of the account this device last logged in.
 */
public class PrefetchRequest extends Request {
    public PrefetchRequest(String appId, String devId) {
        super("/mpay/uc/prefetch");
        put("device_id", devId);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return MobileInfo.read(json.optJSONObject("user"));
    }
}
