/*
 * Sends the order and the device's region, with the account's uid and token, and reads the region
 * in the server's answer into a RegionResponse.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.RegionResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which region's channels apply to the order, from the device's region.
 */
public class RegionRequest extends Request {

    public RegionRequest(String appId, String uid, String token, String orderId, String region) {
        super("/mpay/pay/region");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
        put("region", region);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        RegionResponse response = new RegionResponse();
        // Stays null when the answer carries no region field.
        response.region = json.optString("region", null);
        return response;
    }
}
