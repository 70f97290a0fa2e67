/*
 * Asks the server for the mobiles bound to an account and collects each entry's number and mask
 * into a RelatedMobilesResponse, in the array's order.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.server.response.urslogin.RelatedMobilesResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mobiles bound to a passport account.
 */
public class RelatedMobilesRequest extends Request {
    public RelatedMobilesRequest(String appId, String account) {
        super("/mpay/urs/related_mobiles");
        put("account", account);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        RelatedMobilesResponse response = new RelatedMobilesResponse();
        JSONArray mobiles = json.optJSONArray("mobiles");
        // The null check sits in the loop condition, so a missing mobiles array yields an empty
        // list; missing fields inside an entry read as empty strings through optString.
        for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
            JSONObject mobile = mobiles.optJSONObject(i);
            response.mobiles.add(new EmailRelatedMobile(mobile.optString("mobile_number"), mobile.optString("mask")));
        }
        return response;
    }
}
