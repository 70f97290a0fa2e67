package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.WebLoginResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an account in to the web pay by its name and password.
 */
public class WebLoginRequest extends Request {

    public WebLoginRequest(String account, String password) {
        super("/mpay/pay/web/login");
        put("account", account);
        put("password", password);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return new WebLoginResp();
    }
}
