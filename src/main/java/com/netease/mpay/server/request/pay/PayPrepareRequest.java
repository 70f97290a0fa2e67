package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.QrCodeInfo;

import org.json.JSONObject;

/**
 * Prepares the QR code order of an order for the channel it is scanned with.
 */
public class PayPrepareRequest extends Request {

    public PayPrepareRequest(String appId, String orderId, String channel, int payType) {
        super("/mpay/pay/prepare");
        put("order_id", orderId);
        put("channel", channel);
        put("pay_type", String.valueOf(payType));
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return QrCodeInfo.read(json);
    }
}
