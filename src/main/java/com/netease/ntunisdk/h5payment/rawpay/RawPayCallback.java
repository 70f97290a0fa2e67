package com.netease.ntunisdk.h5payment.rawpay;

import org.json.JSONObject;

/**
 * The answer to one RawPayHandler.extendFunc call: its methodId, a result JSON, the code (0 success) and a message.
 */
public interface RawPayCallback {
    void onFinish(String methodId, JSONObject result, int code, String msg);
}
