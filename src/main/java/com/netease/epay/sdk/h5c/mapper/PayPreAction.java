package com.netease.epay.sdk.h5c.mapper;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.H5CController;

import org.json.JSONObject;

/**
 * Before a pay page opens from a running H5C business: the new page's calling params take over
 * whether the running one found a certificate (pay_hasCertificate) where they say nothing of it.
 */
public class PayPreAction implements ControllerUrlMapping.BeforeAction {
    private final ControllerUrlMapping mapping;

    public PayPreAction(ControllerUrlMapping mapping) {
        this.mapping = mapping;
    }

    @Override
    public void execute(Context context, JSONObject parameters, Runnable next) {
        H5CController running = (H5CController) ControllerRouter.getController("h5c");
        JSONObject calling = parameters.optJSONObject("callingParam");
        if (running != null && calling != null) {
            JSONObject known = running.getCallingParams();
            if (known.has("pay_hasCertificate") && !calling.has("pay_hasCertificate")) {
                LogicUtil.jsonPut(calling, "pay_hasCertificate", known.opt("pay_hasCertificate"));
            }
        }
        next.run();
    }
}
