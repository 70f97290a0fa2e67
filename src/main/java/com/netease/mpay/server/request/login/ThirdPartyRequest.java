package com.netease.mpay.server.request.login;

/**
 * Logs in the account of a mobile number, from this device (its id and key).
 */
public class ThirdPartyRequest extends LoginRequest {
    public ThirdPartyRequest(String appId, String devId, String deviceKey, String phoneNumber) {
        super("/mpay/login/third_party", devId);
        put("device_key", deviceKey);
        put("mobile", phoneNumber);
    }
}
