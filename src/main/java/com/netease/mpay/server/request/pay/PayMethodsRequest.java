package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayResultResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order in one step through a channel; the answer is the payment state.
 */
public class PayMethodsRequest extends Request {

    public PayMethodsRequest(String appId, String uid, String token, String orderId, String channelId) {
        super("/mpay/pay/methods");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("channel_id", channelId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return new PayResultResponse().read(json);
    }
}
