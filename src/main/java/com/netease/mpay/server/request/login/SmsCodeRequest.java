package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;

import org.json.JSONObject;

/**
 * Asks for an SMS code sent to a mobile number, from this device (its id and a summary of it).
 */
public class SmsCodeRequest extends Request {
    public SmsCodeRequest(String devId, String mobile, String mobileInfo) {
        super("/mpay/uc/sms_code");
        put("device_id", devId);
        put("mobile", mobile);
        put("mobile_info", mobileInfo);
    }

    /** The answer carries nothing beyond its success. */
    @Override
    public Object parseResponse(JSONObject json) {
        return null;
    }
}
