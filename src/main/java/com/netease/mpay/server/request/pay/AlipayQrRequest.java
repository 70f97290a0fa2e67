/*
 * Sends uid, token, order id and channel to the QR-code endpoint and reads the returned url into
 * an AlipayQrResponse.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayQrResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QR code image to pay the order through a channel.
 */
public class AlipayQrRequest extends Request {

    public AlipayQrRequest(String appId, String uid, String token, String orderId, String channelId) {
        super("/mpay/pay/qrcode");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("channel", channelId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        AlipayQrResponse response = new AlipayQrResponse();
        // A missing url leaves the field null rather than an empty string.
        response.url = json.optString("url", null);
        return response;
    }
}
