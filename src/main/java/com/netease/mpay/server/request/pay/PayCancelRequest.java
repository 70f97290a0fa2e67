package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayOrder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the UnionPay pay info of an order (what the aggregate pay is handed).
 */
public class PayCancelRequest extends Request {

    public PayCancelRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/channel/unionpay");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return AlipayOrder.read(json);
    }
}
