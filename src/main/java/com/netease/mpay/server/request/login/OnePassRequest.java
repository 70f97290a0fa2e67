/*
 * Posts the carrier's one-pass tokens with the business id, channel and mobile info. The answer is
 * parsed by OneKeyLoginResponse.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.OneKeyLoginResponse;

import org.json.JSONObject;

/**
 * Trades the carrier's one-pass tokens (access code and SDK token) for the mobile number's
 * account session.
 */
public class OnePassRequest extends Request {
    /**
     * appId and config are not put into the form; ServerCaller adds app_id on its own.
     */
    public OnePassRequest(String appId, String devId, String config, String key, String channel,
                          String token, String secret, String mobileInfo, boolean silent) {
        super("/mpay/login/one_pass");
        put("device_id", devId);
        put("business_id", key);
        put("channel", channel);
        // The parameter names cross over here: token is sent as access_code, and secret is sent as
        // token.
        put("access_code", token);
        put("token", secret);
        put("mobile_info", mobileInfo);
        // The boolean goes as "1" or "0".
        put("silent", silent ? "1" : "0");
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return OneKeyLoginResponse.parse(json);
    }
}
