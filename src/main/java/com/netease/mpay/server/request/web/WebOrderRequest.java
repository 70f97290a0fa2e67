package com.netease.mpay.server.request.web;

import com.netease.mpay.server.request.Request;

import org.json.JSONObject;

/**
 * The link of an order's web pay page for a channel (the QR code's picture of it).
 */
public class WebOrderRequest extends Request {
    public WebOrderRequest(String appId, String orderId, String channel) {
        super("/mpay/pay/web_order");
        put("order_id", orderId);
        put("channel", channel);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return json.optString("url", null);
    }
}
