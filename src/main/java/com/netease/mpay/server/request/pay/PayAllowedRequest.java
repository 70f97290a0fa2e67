/*
 * Sends uid, token and order id to the allowed endpoint and returns a PayAllowedResponse holding
 * the server's answer.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayAllowedResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the account may pay the order now.
 */
public class PayAllowedRequest extends Request {

    public PayAllowedRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/allowed");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        PayAllowedResponse response = new PayAllowedResponse();
        // A missing or non-boolean allowed flag reads as false, so an answer without it counts as
        // not allowed.
        response.allowed = json.optBoolean("allowed");
        return response;
    }
}
