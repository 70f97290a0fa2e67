/*
 * Posts an e-card's number and password for an order to a path chosen by channel, and returns no
 * result object, so callers learn only whether the call succeeded.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deposits with an e-card (its number and password) for an order.
 */
public class EcardPayRequest extends Request {

    public EcardPayRequest(String appId, String uid, String token, String orderId, String channel, String cardNumber, String cardPassword) {
        // The channel is appended to the path as given, so channel "ecard" targets
        // /mpay/pay/channel/ecard.
        super("/mpay/pay/channel/" + channel);
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("card_number", cardNumber);
        put("card_password", cardPassword);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return null;
    }
}
