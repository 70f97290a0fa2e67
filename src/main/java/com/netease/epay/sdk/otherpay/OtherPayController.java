/*
 * Route "otherpay": pays through another channel with the pay token the server gave the page.
 * callingParam "wx": the token is WeChat's signed pay request (appid, partnerid, prepayid,
 * noncestr, timestamp, package, sign), sent through the WeChat OpenSDK; WeChat answers to the
 * app's wxapi.WXPayEntryActivity, which hands the answer to onWxPayResp. "union": the token goes
 * to the aggregate pay SDK's UnionPay. Paid is 000000, left unpaid the user's abort (FC0000),
 * anything else (no WeChat, a bad token, a failed pay) FC2206.
 */
package com.netease.epay.sdk.otherpay;

import android.app.Activity;
import android.content.Context;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPayController extends BaseController {
    private static final String FAIL = "FC2206";

    public OtherPayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        String channel = params.optString("callingParam");
        String payToken = params.optString("payToken");
        if ("wx".equals(channel)) {
            if (!wxPay(context, payToken)) {
                deal(new BaseEvent(FAIL, "微信支付不可用"));
            }
        } else if ("union".equals(channel) && context instanceof Activity) {
            new NEPAggregatePay((Activity) context).unionPay(payToken, new NEPAggregatePayCallback() {
                @Override
                public void onResult(NEPAggregatePayResult result) {
                    if (result.code == NEPAggregatePayResult.PayCode.SUCCESS) {
                        deal(new BaseEvent("000000", null));
                    } else if (result.code == NEPAggregatePayResult.PayCode.CANCEL) {
                        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
                    } else {
                        deal(new BaseEvent(FAIL, result.code.getPayDesc()));
                    }
                }
            });
        } else {
            deal(new BaseEvent(FAIL, "不支持的支付方式"));
        }
    }

    private boolean wxPay(Context context, String payToken) {
        JSONObject info;
        try {
            info = new JSONObject(payToken);
        } catch (JSONException e) {
            return false;
        }
        PayReq req = new PayReq();
        req.appId = info.optString("appid");
        req.partnerId = info.optString("partnerid");
        req.prepayId = info.optString("prepayid");
        req.nonceStr = info.optString("noncestr");
        req.timeStamp = info.optString("timestamp");
        req.packageValue = info.optString("package");
        req.sign = info.optString("sign");
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
        api.registerApp(req.appId);
        return api.sendReq(req);
    }

    /**
     * WeChat's answer to the pay in progress: 0 paid, -2 left by the user, else failed.
     */
    public static void onWxPayResp(BaseResp resp) {
        Object running = ControllerRouter.getController("otherpay");
        if (!(running instanceof OtherPayController)) {
            return;
        }
        BaseEvent event;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            event = new BaseEvent("000000", null);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            event = new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        } else {
            event = new BaseEvent(FAIL, resp.errStr);
        }
        ((OtherPayController) running).deal(event);
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
