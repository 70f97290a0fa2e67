package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A payment's state as the pay server knows it: paid, failed, or still waiting (unpaid).
 */
public class PayResultResponse {
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";

    public String status;
    public String errorMessage;
    public String realname;

    public boolean isSuccess() {
        return SUCCESS.equals(status);
    }

    public boolean isFailed() {
        return FAILED.equals(status);
    }

    public PayResultResponse read(JSONObject json) {
        status = json.optString("status");
        errorMessage = json.optString("error_message", null);
        realname = json.optString("realname", null);
        return this;
    }
}
