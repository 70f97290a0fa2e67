package com.netease.epay.sdk.h5c.msg;

import org.json.JSONObject;

/**
 * The result of the business the H5C page runs for, as the page reads it back.
 */
public class H5cBizResultMsg {
    public String code;
    public String msg;
    public JSONObject data;

    public static JSONObject toJson(H5cBizResultMsg result) {
        JSONObject json = new JSONObject();
        if (result != null) {
            try {
                json.put("code", result.code);
                json.put("msg", result.msg);
                json.put("data", result.data);
            } catch (Exception ignored) {
            }
        }
        return json;
    }
}
