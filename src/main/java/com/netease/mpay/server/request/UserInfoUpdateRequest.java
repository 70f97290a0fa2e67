/*
 * Sends the account's uid and token, with the device signature as device_id. The answer is reduced
 * to its numeric status.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.server.response.UserInfoResponse;
import com.netease.mpay.storage.module.AccountInfo;

import org.json.JSONObject;

/**
 * Checks a logged-in account's user info from this device.
 */
public class UserInfoUpdateRequest extends Request {
    public UserInfoUpdateRequest(String token, AccountInfo userInfo, String deviceSignature) {
        super("/mpay/uc/user_info_update");
        // userInfo must be non-null, because its uid is read here.
        put("uid", userInfo.uid);
        put("token", token);
        put("device_id", deviceSignature);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        // A missing status reads as 0.
        return new UserInfoResponse(json.optLong("status"));
    }
}
