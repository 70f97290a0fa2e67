/*
 * Creates a deposit order for a price and returns a DepositOrderResp with the order id, price,
 * offered channels, default channel, balance and a channel hint. Each element of the channels
 * array is turned back into text and handed to PayChannel.fromJson.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.DepositOrderResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a deposit order (topping up the balance) of a price.
 */
public class DepositOrderRequest extends Request {

    public DepositOrderRequest(String appId, String uid, String token, String price, int source, String scene, Boolean landscape) {
        super("/mpay/pay/deposit_order");
        put("uid", uid);
        put("token", token);
        put("price", price);
        put("source", String.valueOf(source));
        put("scene", scene);
        // landscape is a boxed Boolean, so String.valueOf sends "true", "false", or the text
        // "null" when it is null.
        put("landscape", String.valueOf(landscape));
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        DepositOrderResp response = new DepositOrderResp();
        response.orderId = json.optString("order_id", null);
        response.price = json.optString("price", null);
        org.json.JSONArray list = json.optJSONArray("channels");
        // A missing channels array adds nothing; the null check is part of the loop condition.
        for (int i = 0; list != null && i < list.length(); i++) {
            response.channels.add(com.netease.mpay.server.response.OrderInit.PayChannel.fromJson(list.optJSONObject(i).toString()));
        }
        response.defaultChannelId = json.optString("default_channel", null);
        // balance and channel_hint read as 0 when missing.
        response.balance = json.optInt("balance");
        response.channelHint = json.optInt("channel_hint");
        return response;
    }
}
