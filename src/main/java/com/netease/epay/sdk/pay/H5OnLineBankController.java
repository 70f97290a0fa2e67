/*
 * Controller "h5onlinebank": pays on an online bank's web page. start opens
 * H5OnLineBankPayActivity with the given page, or with none so that the page of bankId is asked
 * first; the page may pay through the bank's app (JS bridge "payByBankApp"). The result (the page's cyberBankPayResult, the bank app's return to
 * CCBPayResultActivity, back, or a failure) goes to the caller.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.pay.hybrid.PayByBankAppHandler;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;

import org.json.JSONObject;

public class H5OnLineBankController extends BaseController {

    public String url;
    public String bankId;
    public String checkId;
    public boolean isChantEwalletPay;

    public H5OnLineBankController(JSONObject param, ControllerCallback cb) {
        super(param, cb);
        url = param.optString("url", null);
        bankId = param.optString("bankId", null);
        checkId = param.optString("checkId", null);
        isChantEwalletPay = getBus() != null && getBus().isMerChantEwallet();
    }

    @Override
    public void start(Context context) {
        Hybrid.addHandlerType("payByBankApp", PayByBankAppHandler.class);
        H5OnLineBankPayActivity.Launch(context, url);
    }

    @Override
    public void deal(BaseEvent event) {
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
        LogicUtil.finishActivity(event.activity);
    }
}
