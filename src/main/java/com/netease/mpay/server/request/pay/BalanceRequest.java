/*
 * Queries the balance endpoint with uid, token and an order id and wraps the returned number in a
 * BalanceResponse.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.BalanceResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's balance (points).
 */
public class BalanceRequest extends Request {

    public BalanceRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/balance");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        BalanceResponse response = new BalanceResponse();
        // optInt reads a missing or non-numeric balance as 0, so a zero here does not tell an
        // empty balance from an absent key.
        response.balance = json.optInt("balance");
        return response;
    }
}
