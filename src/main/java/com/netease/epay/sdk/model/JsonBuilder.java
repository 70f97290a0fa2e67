/*
 * Builds request bodies. addBizType, addNoSession and bus only set options and return the builder
 * for chaining. build reads those options, the bus, CoreData.biz and BaseData at the moment it
 * runs.
 */
package com.netease.epay.sdk.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The common body of a request: the session (unless addNoSession), the order, the device and the
 * app; with addBizType the product's business type.
 */
public class JsonBuilder {
    private boolean withBizType;
    private boolean noSession;
    private CustomerDataBus bus;

    public JsonBuilder addBizType() {
        withBizType = true;
        return this;
    }

    public JsonBuilder addNoSession() {
        noSession = true;
        return this;
    }

    public JsonBuilder bus(CustomerDataBus bus) {
        this.bus = bus;
        return this;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        // With no bus set, the top bus is read at build time. If that is null too, sessionId and
        // orderId are left out and only deviceInfo and appMeta go in.
        CustomerDataBus b = bus != null ? bus : ControllerRouter.getTopBus();
        // addNoSession drops only the sessionId; orderId is still added from the same bus.
        if (!noSession && b != null && !TextUtils.isEmpty(b.sessionId)) {
            LogicUtil.jsonPut(json, "sessionId", b.sessionId);
        }
        if (b != null && !TextUtils.isEmpty(b.orderId)) {
            LogicUtil.jsonPut(json, "orderId", b.orderId);
        }
        // addBizType alone adds nothing while CoreData.biz is null.
        if (withBizType && CoreData.biz != null) {
            LogicUtil.jsonPut(json, "bizType", CoreData.biz.type());
        }
        LogicUtil.jsonPut(json, "deviceInfo", BaseData.getDeviceInfo());
        LogicUtil.jsonPut(json, "appMeta", BaseData.getAppMeta());
        return json;
    }
}
