/*
 * Posts the order id and the pay account's name and password to the channel-order endpoint. It
 * reads a success flag, the channel's order number and a message into a ChannelOrderResponse.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.ChannelOrderResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the channel's own order for an order.
 */
public class ChannelOrderRequest extends Request {

    public ChannelOrderRequest(String appId, String uid, String token, String orderId, String epayAccount, String epayPassword, boolean landscape) {
        super("/mpay/pay/channel_order");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("epay_account", epayAccount);
        put("epay_password", epayPassword);
        // Unlike requests that send "1" or "0", landscape goes as the text "true" or "false".
        put("landscape", String.valueOf(landscape));
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        ChannelOrderResponse response = new ChannelOrderResponse();
        // success defaults to false when absent, while the order number and message stay null when
        // missing.
        response.success = json.optBoolean("success");
        response.channelOrderNo = json.optString("channel_order_no", null);
        response.message = json.optString("msg", null);
        return response;
    }
}
