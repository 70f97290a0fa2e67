package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a card payment to the server: the card's denomination, its number and its password.
 */
public class PayNotifyRequest extends Request {

    public PayNotifyRequest(String appId, String uid, String token, String orderId, int amount, String productName, String payload) {
        super("/mpay/pay/channel/mcard");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("amount", String.valueOf(amount));
        put("product_name", productName);
        put("payload", payload);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return null;
    }
}
