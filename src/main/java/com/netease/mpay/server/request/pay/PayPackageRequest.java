/*
 * Sends the order id and a package name, with the account's uid and token, to the pay package
 * path, and keeps only the pay_params string of the answer.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.PayPackageResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay package the host program pays the order with.
 */
public class PayPackageRequest extends Request {

    public PayPackageRequest(String appId, String uid, String token, String orderId, String packageName) {
        super("/mpay/pay/package");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("package_name", packageName);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        PayPackageResponse response = new PayPackageResponse();
        // Null when the answer has no pay_params, so callers must check it before handing it on.
        response.payParams = json.optString("pay_params", null);
        return response;
    }
}
