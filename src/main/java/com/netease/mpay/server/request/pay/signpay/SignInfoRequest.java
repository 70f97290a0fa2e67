/*
 * Fetches the account's signed items by device id, uid and token, and turns the answer's items
 * array into SignItem entries that keep only each item's id.
 */
package com.netease.mpay.server.request.pay.signpay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.SignInfoResp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay contracts (sign items) the account has signed.
 */
public class SignInfoRequest extends Request {

    public SignInfoRequest(String devId, String uid, String token) {
        super("/mpay/pay/sign/info");
        put("device_id", devId);
        put("uid", uid);
        put("token", token);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        SignInfoResp response = new SignInfoResp();
        JSONArray items = json.optJSONArray("items");
        // The null check sits in the loop condition, so a missing items array leaves the list
        // empty instead of failing.
        for (int i = 0; items != null && i < items.length(); i++) {
            SignInfoResp.SignItem item = new SignInfoResp.SignItem();
            // getJSONObject and getInt throw JSONException when an entry is not an object or has
            // no numeric id, which fails the whole parse.
            item.id = items.getJSONObject(i).getInt("id");
            response.items.add(item);
        }
        return response;
    }
}
