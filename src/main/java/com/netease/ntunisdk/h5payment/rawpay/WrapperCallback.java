/*
 * Turns payment outcomes into RawPayCallback calls tagged with the originating method id, so one
 * callback can serve several operations. Failure and finish reports pass an empty JSON object as
 * the result, and when the callback is null every report is dropped.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import org.json.JSONObject;

public class WrapperCallback {

    private static final JSONObject EMPTY_JSON = new JSONObject();

    private String mMethodId;
    private JSONObject mOriginJson;
    private RawPayCallback mCallback;

    public WrapperCallback(String methodId, RawPayCallback callback, JSONObject originJson) {
        mMethodId = methodId;
        mCallback = callback;
        mOriginJson = originJson;
    }

    void onSuccess(JSONObject result) {
        if (mCallback != null) {
            // Success is reported with code 0 and the message "success".
            mCallback.onFinish(mMethodId, result, 0, "success");
        }
    }

    void onFailure(int errorCode, String errorMessage) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, EMPTY_JSON, errorCode, errorMessage);
        }
    }

    void onFinish(int errorCode, String errorMessage) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, EMPTY_JSON, errorCode, errorMessage);
        }
    }
}
