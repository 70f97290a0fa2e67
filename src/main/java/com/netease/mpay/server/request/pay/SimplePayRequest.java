package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayOrder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order straight away, with no checkstand: the answer is the Alipay order info to pay.
 */
public class SimplePayRequest extends Request {

    public SimplePayRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/simple");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return AlipayOrder.read(json);
    }
}
