package com.netease.ntunisdk.visionwidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer codes of the visionwidget channel.
 */
public class VWConstant {

    public enum VWExtendCode {
        SUCCESS(0, "success"),
        PARAM_ERROR(1, "param error"),
        NO_EXIST_METHOD(2, "method not exist"),
        UNKNOWN_ERROR(3, "unknown error");

        private final int code;
        private final String msg;

        VWExtendCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Writes the code into the answer as respCode and respMsg.
         */
        public static void formatResult(JSONObject obj, VWExtendCode code) {
            try {
                obj.put("respCode", code.code);
                obj.put("respMsg", code.msg);
            } catch (JSONException ignored) {
            }
        }
    }
}
