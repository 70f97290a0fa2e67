package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The account a login is related to (linked by mobile): its name, its mobile as shown, whether a
 * login to it needs a verification, and the help text.
 */
public class AccountRelatedResponse {
    public String clientUsername;
    public String maskMobile;
    public boolean verify;
    public String bindTip;

    public static AccountRelatedResponse parse(JSONObject json) {
        AccountRelatedResponse response = new AccountRelatedResponse();
        response.clientUsername = json.optString("client_username", null);
        response.maskMobile = json.optString("mask_mobile", null);
        response.verify = json.optBoolean("verify");
        response.bindTip = json.optString("bind_tip", null);
        return response;
    }
}
