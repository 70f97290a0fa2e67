/*
 * Base for the login calls. Each subclass sends device_id and, unless it overrides parseResponse,
 * gets a LoginResponse2 parsed from the whole answer.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.LoginResponse2;

import org.json.JSONObject;

/**
 * A request whose answer is a logged-in account.
 */
public class LoginRequest extends Request {
    public LoginRequest(String path, String devId) {
        super(path);
        put("device_id", devId);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return LoginResponse2.parse(json);
    }
}
