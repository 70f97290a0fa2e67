/*
 * Carries a controller's outcome back to the one who routed to it, built from a code and text or
 * from a BaseEvent; isSuccess is fixed once, at construction, from the code.
 */
package com.netease.epay.sdk.controller;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

/**
 * A controller's result to the one who routed to it: "000000" is success.
 */
public class ControllerResult {
    public boolean isSuccess;
    public String code;
    public String msg;
    public Object obj;
    public JSONObject otherParams;
    public FragmentActivity activity;

    public ControllerResult(String code, String msg) {
        this(code, msg, null, null);
    }

    public ControllerResult(String code, String msg, JSONObject otherParams, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.otherParams = otherParams;
        // obj mirrors otherParams here, but the BaseEvent constructor then replaces it with the
        // event's own object even when that is not a JSONObject, in which case otherParams stays
        // null.
        this.obj = otherParams;
        this.activity = activity;
        this.isSuccess = "000000".equals(code);
    }

    public ControllerResult(BaseEvent event) {
        this(event.code, event.msg, event.obj instanceof JSONObject ? (JSONObject) event.obj : null, event.activity);
        this.obj = event.obj;
    }
}
