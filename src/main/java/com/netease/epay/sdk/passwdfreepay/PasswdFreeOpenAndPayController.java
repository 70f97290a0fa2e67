/*
 * Route "passwdFreeOpenAndPay": opens password-free pay and pays the order with it. params:
 * orderId, couponIdList and couponType (the coupons the opening grants). It runs
 * "passwdFreePay" with isOpenAndPay and passes on its outcome; the password-free request reads the
 * coupons from here.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PasswdFreeOpenAndPayController extends BaseController {
    public List<String> couponIdList;
    public String couponType;

    public PasswdFreeOpenAndPayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        JSONArray coupons = this.params.optJSONArray("couponIdList");
        if (coupons != null) {
            couponIdList = new ArrayList<>();
            for (int i = 0; i < coupons.length(); i++) {
                couponIdList.add(coupons.optString(i));
            }
        }
        couponType = this.params.optString("couponType", null);
    }

    @Override
    public void start(Context context) {
        JSONObject payParams = LogicUtil.cloneJsonObject(params);
        LogicUtil.jsonPut(payParams, "isOpenAndPay", true);
        ControllerRouter.route("passwdFreePay", context, payParams, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                BaseEvent event = new BaseEvent(result.code, result.msg);
                event.obj = result.obj;
                deal(event);
            }
        });
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
