package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayEnvResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order in one step through the wallet; the answer is the payment state.
 */
public class PayEnvRequest extends Request {

    public PayEnvRequest(String appId, String uid, String token, String orderId, boolean landscape) {
        super("/mpay/pay/env");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("landscape", String.valueOf(landscape));
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return new PayEnvResponse().read(json);
    }
}
