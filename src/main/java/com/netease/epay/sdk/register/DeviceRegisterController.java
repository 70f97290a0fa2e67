package com.netease.epay.sdk.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.base.event.BaseEvent;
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
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("isMustCookie", params.optBoolean("isMustCookie", false));
        intent.putExtra("isNeedLoading", params.optBoolean("isNeedLoading", true));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
        exit(event);
    }
}
