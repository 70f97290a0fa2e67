package com.netease.epay.sdk.base.nighthawk;

/**
 * Health reports of the face check: which provider, and for a failure its kind (1 business,
 * 3 licence/model), code and message.
 */
public class BizParamGenerator {

    public static NightHawkParams genFailParams(String provider, String failType, String code, String msg) {
        NightHawkParams params = new NightHawkParams();
        params.fields.put("biz", "face");
        params.fields.put("provider", provider);
        params.fields.put("result", "fail");
        params.fields.put("failType", failType);
        params.fields.put("code", code);
        params.fields.put("msg", msg);
        return params;
    }

    public static NightHawkParams genFaceSuccessParams(String provider) {
        NightHawkParams params = new NightHawkParams();
        params.fields.put("biz", "face");
        params.fields.put("provider", provider);
        params.fields.put("result", "success");
        return params;
    }
}
