package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server an order is being paid on the web: its product, pay type and extra data.
 */
public class WebPayRequest extends Request {

    public WebPayRequest(String orderId, String productId, String extra, int payType) {
        super("/mpay/pay/web/pay");
        put("order_id", orderId);
        put("product_id", productId);
        put("extra", extra);
        put("pay_type", String.valueOf(payType));
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return null;
    }
}
