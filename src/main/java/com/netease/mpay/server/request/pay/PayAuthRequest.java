package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayOrder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the Alipay order info (the signed string the Alipay SDK pays) of an order.
 */
public class PayAuthRequest extends Request {

    public PayAuthRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/channel/alipay");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return AlipayOrder.read(json);
    }
}
