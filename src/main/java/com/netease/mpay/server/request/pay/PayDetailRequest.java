/*
 * Fetches an order's product name and price by uid, token and order id into a PayDetailResponse.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order's details: its product and price.
 */
public class PayDetailRequest extends Request {

    public PayDetailRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/detail");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        PayDetailResponse response = new PayDetailResponse();
        response.productName = json.optString("product_name", null);
        // price is kept as the server's string, not converted to a number, and both fields stay
        // null when their keys are absent.
        response.price = json.optString("price", null);
        return response;
    }
}
