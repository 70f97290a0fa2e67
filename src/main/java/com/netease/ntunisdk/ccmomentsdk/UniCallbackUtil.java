/*
 * Fills in the fields of an answer. injectParamError marks a UniCallbackInfo as refused for a bad
 * parameter, and the other methods put respCode/respMsg or errorCode/errorMsg pairs into the
 * answer JSON, so a full answer takes one call of each kind.
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the two parts of an answer to the game: respCode/respMsg (was the request taken) and
 * errorCode/errorMsg (how the work went).
 */
public class UniCallbackUtil {
    public static final int RESP_SUCCESS = 0;
    public static final int RESP_PARAM_ERROR = 2;

    public static void injectParamError(UniCallbackInfo callbackInfo, String paramName) {
        callbackInfo.respCode = RESP_PARAM_ERROR;
        callbackInfo.respMsg = "参数错误，请检查：" + paramName;
    }

    public static void injectRespInfo(JSONObject json, int respCode, String respMsg) throws JSONException {
        json.put("respCode", respCode);
        json.put("respMsg", respMsg);
    }

    public static void injectRespSuccess(JSONObject json) throws JSONException {
        injectRespInfo(json, RESP_SUCCESS, "success");
    }

    /**
     * JSONObject.put replaces a key that is already present, so a later call overrides an earlier
     * one.
     */
    public static void injectErrorInfo(JSONObject json, int errorCode, String errorMsg) throws JSONException {
        json.put("errorCode", errorCode);
        json.put("errorMsg", errorMsg);
    }

    public static void injectNoError(JSONObject json) throws JSONException {
        injectErrorInfo(json, 0, "");
    }

    public static void injectExceptionInfo(JSONObject json, Exception e) throws JSONException {
        // errorCode -1 marks a thrown exception; errorMsg is its class name and message.
        injectErrorInfo(json, -1, e.toString());
    }
}
