package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.RedirectInfo;

import org.json.JSONObject;

/**
 * Asks for where a link pay channel's order goes: the page to open first and the pattern of the
 * address handed to the pay app.
 */
public class RedirectRequest extends Request {

    public RedirectRequest(String uid, String token, String orderId, String channel) {
        super("/mpay/pay/channel/" + channel);
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new RedirectInfo(json.optString("redirect_url", null), json.optString("return_url_pattern", null));
    }
}
