package com.netease.mpay.server.request.web;

import com.netease.mpay.server.request.Request;

import org.json.JSONObject;

/**
 * Asks for the link of a user's avatar picture.
 */
public class WebRequest extends Request {
    public WebRequest(String appId, String userId) {
        super("/mpay/uc/avatar");
        put("user_id", userId);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return json.optString("url", null);
    }
}
