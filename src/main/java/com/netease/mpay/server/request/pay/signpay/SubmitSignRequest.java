package com.netease.mpay.server.request.pay.signpay;

import com.netease.mpay.server.request.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a pay contract for the account with the sign token its channel gave.
 */
public class SubmitSignRequest extends Request {

    public SubmitSignRequest(String appId, String devId, String token, String signToken) {
        super("/mpay/pay/sign/submit");
        put("device_id", devId);
        put("token", token);
        put("sign_token", signToken);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        return null;
    }
}
