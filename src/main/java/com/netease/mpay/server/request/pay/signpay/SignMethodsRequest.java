/*
 * Posts the device id and token to the sign methods path. The answer's JSON is not read: the
 * caller gets a new SignMethodsResp with no field taken from it.
 */
package com.netease.mpay.server.request.pay.signpay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.SignMethodsResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ways the account may sign a pay contract.
 */
public class SignMethodsRequest extends Request {

    public SignMethodsRequest(String devId, String token) {
        super("/mpay/pay/sign/methods");
        put("device_id", devId);
        put("token", token);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return new SignMethodsResp();
    }
}
