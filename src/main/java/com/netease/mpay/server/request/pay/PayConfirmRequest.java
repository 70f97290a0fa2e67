/*
 * Posts uid, token and order id to the confirm endpoint; the answer is parsed through a new
 * PayResultResponse, as in the check call.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayResultResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for an order's payment state.
 */
public class PayConfirmRequest extends Request {

    public PayConfirmRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/confirm");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        // Parsing is left entirely to PayResultResponse.read, and its return value is passed
        // through unchanged.
        return new PayResultResponse().read(json);
    }
}
