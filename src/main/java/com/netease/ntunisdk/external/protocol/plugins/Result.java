/*
 * Holds the outcome of a plugin step: either JSON data with success, code 0 and an empty message,
 * or a failure code and message.
 */
package com.netease.ntunisdk.external.protocol.plugins;

import org.json.JSONObject;

public class Result {
    private JSONObject data;
    private final String msg;
    private final int code;
    private boolean isSuccess;

    public Result(JSONObject data) {
        this.data = data;
        this.isSuccess = true;
        this.code = 0;
        this.msg = "";
    }

    /**
     * In this failure form, data stays null and isSuccess is false.
     */
    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
        this.isSuccess = false;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
