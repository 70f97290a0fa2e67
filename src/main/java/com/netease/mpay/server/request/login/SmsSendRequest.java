package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;

import org.json.JSONObject;

/**
 * Sends an SMS code: to a mobile bound to an account, or for a pending login (its uid and token),
 * as text (send type 1) or voice (2).
 */
public class SmsSendRequest extends Request {
    public SmsSendRequest(String mobile, String account) {
        super("/mpay/sms/send");
        put("mobile", mobile);
        put("account", account);
    }

    public SmsSendRequest(String devId, String uid, String token, int sendType) {
        super("/mpay/sms/send");
        put("device_id", devId);
        put("uid", uid);
        put("token", token);
        put("send_type", String.valueOf(sendType));
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return Boolean.TRUE;
    }
}
