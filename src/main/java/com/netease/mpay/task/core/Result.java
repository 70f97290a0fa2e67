/*
 * Holds either a successful answer with the device id, or an error code with a message. isSuccess
 * tells the two apart by whether code is null.
 */
package com.netease.mpay.task.core;

import com.netease.mpay.server.response.LoginResponse2;

/**
 * How a login task ended: the login (with this device's id), another answer, or an error.
 */
public class Result {
    public final String devId;
    public final LoginResponse2 response;
    public final Object data;
    public final TaskCallback.TaskErrorCode code;
    public final String message;

    public Result(String devId, Object answer) {
        this.devId = devId;
        // Only a LoginResponse2 answer fills response. Any other answer, including null, leaves
        // response null, while data still holds it.
        this.response = answer instanceof LoginResponse2 ? (LoginResponse2) answer : null;
        this.data = answer;
        this.code = null;
        this.message = null;
    }

    /**
     * A null code here would make isSuccess report success.
     */
    public Result(TaskCallback.TaskErrorCode code, String message) {
        this.devId = null;
        this.response = null;
        this.data = null;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == null;
    }
}
