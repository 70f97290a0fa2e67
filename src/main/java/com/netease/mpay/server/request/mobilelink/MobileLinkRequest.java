package com.netease.mpay.server.request.mobilelink;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.MobileLinkResponse;

import org.json.JSONObject;

/**
 * Links the mobile number to the account; forced, it is taken from an account that holds it.
 */
public class MobileLinkRequest extends Request {
    public MobileLinkRequest(String token, String uid, String userName, boolean force, String mobileNumber) {
        super("/mpay/uc/mobile_link");
        put("token", token);
        put("uid", uid);
        put("user_name", userName);
        put("force", force ? "1" : "0");
        put("mobile", mobileNumber);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        MobileLinkResponse response = new MobileLinkResponse();
        response.state = json.optInt("state");
        return response;
    }
}
