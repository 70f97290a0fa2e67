/*
 * Sends uid, token and order id to the check endpoint and lets a new PayResultResponse read the
 * answer, the same parsing PayConfirmRequest uses.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayResultResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Why the account may not pay the order: the check's result.
 */
public class PayCheckRequest extends Request {

    public PayCheckRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/check");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        // The value read returns, not the new instance itself, is what the caller receives.
        return new PayResultResponse().read(json);
    }
}
