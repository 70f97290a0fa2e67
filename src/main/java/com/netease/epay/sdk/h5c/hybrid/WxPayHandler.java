/*
 * Routes the page's payToken to the otherpay controller with the fixed calling parameter "wx" and
 * reports the outcome back to the page asynchronously.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.msg.OtherPayMsg;

import org.json.JSONObject;

public class WxPayHandler extends FinanceHandler<OtherPayMsg> {

    @Override
    protected OtherPayMsg buildMsgFromJson(JSONObject jo) {
        return new OtherPayMsg(jo);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, OtherPayMsg msg, final JsCallback jsCallback) {

        String callingParam = "wx";

        JSONObject obj = ControllerJsonBuilder.getOtherPayJson(callingParam, msg.payToken);
        // The JsCallback is answered only inside dealResult, so the page waits until the
        // controller finishes; success gives code 0 with no data, and failure gives code 7 with
        // result.msg and this handler's command.
        ControllerRouter.route("otherpay", context, obj, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    jsCallback.confirm(createRep(0, null));
                } else {
                    jsCallback.confirm(FinanceRep.createRep(7, result.msg, command));
                }
            }
        });
    }

}
