/*
 * Requests the wallet order for an order id, sending the account's uid and token, and copies four
 * fields of the answer into a PayOrderResponse. Missing text fields come back null.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayOrderResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the wallet's order of an order: what the wallet SDK is handed to pay it.
 */
public class PayOrderRequest extends Request {

    public PayOrderRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/channel/epay");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        PayOrderResponse response = new PayOrderResponse();
        response.epayOrderId = json.optString("epay_order_id", null);
        response.epayAccount = json.optString("epay_account", null);
        // optInt gives 0 when biz_type is absent or not a number, so a 0 here may mean the field
        // was missing.
        response.bizType = json.optInt("biz_type");
        response.h5PayUrl = json.optString("h5_pay_url", null);
        return response;
    }
}
