/*
 * JS bridge "cyberBankPayResult": the online bank's page tells the outcome of the pay. It ends the
 * "h5onlinebank" controller with that code and message.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Parses each bridge call into ResultMsg through buildMsgFromJson, then handleRequest answers the
 * page and hands the bank's code to the "h5onlinebank" controller.
 */
public class H5BankPayResultHandler extends FinanceHandler<H5BankPayResultHandler.ResultMsg> {

    public static class ResultMsg extends BaseMsg {
        public final String code;
        public final String msg;

        public ResultMsg(JSONObject json) {
            super(json);
            // optString with a null fallback gives null for a missing key, and a null json leaves
            // both fields null; handleRequest then rejects the call because the code is empty.
            code = json == null ? null : json.optString("code", null);
            msg = json == null ? null : json.optString("msg", null);
        }
    }

    @Override
    protected ResultMsg buildMsgFromJson(JSONObject json) {
        return new ResultMsg(json);
    }

    @Override
    protected void handleRequest(WebView webview, Context context, ResultMsg msg, JsCallback jsCallback) {
        BaseController controller = (BaseController) ControllerRouter.getController("h5onlinebank");
        // The controller lookup may give null, so any of the three missing answers the page with
        // result 3 and the controller is left untouched.
        if (controller == null || msg == null || TextUtils.isEmpty(msg.code)) {
            jsCallback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        // The page gets result 0 before the controller runs, so the page is answered even if
        // dealing the event ends the flow.
        jsCallback.confirm(FinanceRep.createRep(0, command));
        // A context that is not a FragmentActivity passes null as the event's activity.
        controller.deal(new BaseEvent(msg.code, msg.msg, context instanceof FragmentActivity ? (FragmentActivity) context : null));
    }
}
