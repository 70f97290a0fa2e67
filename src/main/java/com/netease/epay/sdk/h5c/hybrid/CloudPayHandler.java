/*
 * Passes an H5 page's pay token to the "otherpay" controller as a "union" payment and reports the
 * outcome to the page: code 0 on success, otherwise code 7 with the controller's message.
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

public class CloudPayHandler extends FinanceHandler<OtherPayMsg> {

    @Override
    protected OtherPayMsg buildMsgFromJson(JSONObject jsonObj) {
        return new OtherPayMsg(jsonObj);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, OtherPayMsg msg, final JsCallback jsCallback) {
        JSONObject other = ControllerJsonBuilder.getOtherPayJson("union", msg.payToken);
        ControllerRouter.route("otherpay", context, other, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    // Success is built with the handler's own createRep and failure with the
                    // static FinanceRep.createRep; the controller's own failure code is replaced
                    // by 7.
                    jsCallback.confirm(createRep(0, null));
                } else {
                    jsCallback.confirm(FinanceRep.createRep(7, result.msg, command));
                }
            }
        });
    }
}
