/*
 * Starts the device registration page with two flags taken from the route parameters. On the event
 * that comes back, it closes that page and then ends the controller with the same event.
 */
package com.netease.epay.sdk.register;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;

import org.json.JSONObject;

/**
 * Route "register": RegisterActivity registers the device; its result (or the user's leaving)
 * closes the page and ends the business.
 */
public class DeviceRegisterController extends BaseController {

    public DeviceRegisterController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        Bundle extras = new Bundle();
        // An absent isMustCookie defaults to false, and an absent isNeedLoading defaults to true.
        extras.putBoolean("isMustCookie", params.optBoolean("isMustCookie", false));
        extras.putBoolean("isNeedLoading", params.optBoolean("isNeedLoading", true));
        JumpUtil.go2Activity(context, RegisterActivity.class, extras);
    }

    @Override
    public void deal(BaseEvent event) {
        // The page is closed first, so it is gone before exit hands the event on.
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }
}
