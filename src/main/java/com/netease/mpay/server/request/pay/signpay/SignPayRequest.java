/*
 * Queries the sign-pay state by token, uid and user name, and reads the uid and the signed flag of
 * the answer into a SignPayResponse.
 */
package com.netease.mpay.server.request.pay.signpay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.SignPayResponse;

import org.json.JSONObject;

/**
 * The account's signed-pay (pay without confirming each time) agreement.
 */
public class SignPayRequest extends Request {
    public SignPayRequest(String token, String uid, String userName) {
        super("/mpay/pay/sign_pay");
        put("token", token);
        put("uid", uid);
        put("user_name", userName);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        SignPayResponse response = new SignPayResponse();
        response.uid = json.optString("uid", null);
        // optBoolean gives false when signed is absent, so a missing field reads as not signed.
        response.signed = json.optBoolean("signed");
        return response;
    }
}
