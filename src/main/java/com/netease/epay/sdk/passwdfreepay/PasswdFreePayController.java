/*
 * Route "passwdFreePay": pays the order without a password. params: orderId, isOpenAndPay (the
 * agreement is opened by this pay), useH5cScene and h5cScene (the result and fail pages are H5C
 * scenes). Its start opens CommonEntranceActivity, which runs PasswdFreePayAction; the outcome ends
 * the business with {isPasswdFreePay, ...} as the result's object.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayAction;

import org.json.JSONObject;

public class PasswdFreePayController extends BaseController {
    public boolean isOpenAndPay;
    public boolean useH5cScene;
    public boolean isMerChantEwalletObj;
    /** Set by the fail guide: the next try pays the way it recommends. */
    public ResponseResultData.PayFailGuideInfo payFailGuideInfo;
    private final String h5cScene;

    public PasswdFreePayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        isOpenAndPay = this.params.optBoolean("isOpenAndPay");
        useH5cScene = this.params.optBoolean("useH5cScene");
        h5cScene = this.params.optString("h5cScene", null);
        if (this.params.has("orderId")) {
            bus.orderId = this.params.optString("orderId");
        }
        isMerChantEwalletObj = bus.isMerChantEwallet();
    }

    public String getH5cScene() {
        return h5cScene;
    }

    @Override
    public void start(Context context) {
        CommonEntranceActivity.start(context, "passwdFreePay", PasswdFreePayAction.class.getName(), bus.orderId);
    }

    @Override
    public void deal(BaseEvent event) {
        JSONObject obj = event.obj instanceof JSONObject ? (JSONObject) event.obj : new JSONObject();
        if (!obj.has("isPasswdFreePay")) {
            LogicUtil.jsonPut(obj, "isPasswdFreePay", 1);
        }
        LogicUtil.jsonPut(obj, "orderId", bus.orderId);
        event.obj = obj;
        if (event.activity != null) {
            event.activity.finish();
        }
        exit(event);
    }
}
