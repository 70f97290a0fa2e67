package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import org.json.JSONObject;

/**
 * One business of the SDK, started by ControllerRouter.route under its key. It ends either back to
 * the router's caller (exitByCallBack, when a callback was given) or out of the SDK to the
 * product's EpayCallBack (exitSDK).
 */
public abstract class BaseController {
    protected final JSONObject params;
    protected ControllerCallback callback;
    public CustomerDataBus bus;
    String key;

    public BaseController(JSONObject params, ControllerCallback callback) {
        this.params = params == null ? new JSONObject() : params;
        this.callback = callback;
        this.bus = BaseData.getBus();
    }

    public void start(Context context) {
    }

    public abstract void deal(BaseEvent event);

    public CustomerDataBus getBus() {
        return bus;
    }

    /**
     * Leaves the router; called when the controller is done.
     */
    protected void onDestroy() {
    }

    /**
     * The result goes to the router's caller; the controller is done.
     */
    public void exitByCallBack(ControllerResult result) {
        ControllerCallback cb = callback;
        ControllerRouter.remove(this);
        if (cb != null) {
            cb.dealResult(result);
        }
    }

    /**
     * The result leaves the SDK to the product's EpayCallBack; every SDK page closes.
     */
    public void exitSDK(BaseEvent event) {
        ControllerRouter.remove(this);
        int type = CoreData.biz == null ? 0 : CoreData.biz.type();
        ExitUtil.clearAll(new EpayEvent(type, event.code, event.msg, event.obj));
    }

    /**
     * To the caller when there is one, else out of the SDK.
     */
    public void exit(BaseEvent event) {
        if (callback != null) {
            exitByCallBack(new ControllerResult(event));
        } else {
            exitSDK(event);
        }
    }
}
