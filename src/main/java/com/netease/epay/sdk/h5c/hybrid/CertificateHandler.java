/*
 * Serves certificate requests from an H5 page through the "rsa" controller route. The install
 * action starts the route without parameters and reports whether installation succeeded, while
 * sign passes the page's data for signing and returns the signature. Both replies add
 * BaseData.certificateProvider. A completed install also writes its outcome into the h5c
 * controller's calling parameters. A missing or invalid message gets code 3, and any other type is
 * refused with code 7.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.msg.CertificateMsg;

import org.json.JSONObject;

public class CertificateHandler extends FinanceHandler<CertificateMsg> {
    private static final String OP_TYPE_INSTALL = "install";
    private static final String OP_TYPE_SIGN = "sign";

    @Override
    protected CertificateMsg buildMsgFromJson(JSONObject jsonObj) {
        return new CertificateMsg(jsonObj);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, CertificateMsg msg, final JsCallback jsCallback) {
        if (msg == null || !msg.validate()) {
            jsCallback.confirm(FinanceRep.createRep(3, null, command));
            return;
        }

        // The real context is resolved once here and shared by both operations.
        context = getRealContext(context);
        if (TextUtils.equals(OP_TYPE_INSTALL, msg.type)) {
            handleInstall(context, msg, jsCallback);

        } else if (TextUtils.equals(OP_TYPE_SIGN, msg.type)) {
            handleSign(context, jsCallback, msg);
        } else {
            jsCallback.confirm(FinanceRep.createRep(7, null, command));
        }
    }

    private void handleInstall(Context context, final CertificateMsg msg, final JsCallback jsCallback) {
        ControllerRouter.route("rsa", context, null, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The controller's activity is closed here when it is an SdkActivity, before the
                // page is answered.
                if (result.activity instanceof SdkActivity) {
                    result.activity.finish();
                }
                JSONObject resultJson = new JSONObject();
                // The reply is always code 0 and the install outcome travels in installResult, so
                // a failed install is not reported as a request error.
                LogicUtil.jsonPut(resultJson, "installResult", result.isSuccess);
                LogicUtil.jsonPut(resultJson, "certificateProvider", BaseData.certificateProvider);

                // The h5c controller's calling params are updated so pay_hasCertificate and
                // serverCertificateProvider match the install; with no h5c controller registered,
                // this step is skipped.
                H5CController h5CController = (H5CController) ControllerRouter.getController("h5c");
                if (h5CController != null) {
                    LogicUtil.jsonPut(h5CController.getCallingParams(), "pay_hasCertificate", result.isSuccess);
                    LogicUtil.jsonPut(h5CController.getCallingParams(), "serverCertificateProvider", BaseData.certificateProvider);
                }
                FinanceRep rep = FinanceRep.createRep(0, "", command);
                rep.result = resultJson;
                jsCallback.confirm(rep);
            }
        });
    }

    private void handleSign(Context context, final JsCallback jsCallback, CertificateMsg msg) {
        JSONObject controllerJson = new JSONObject();
        // The sign request is businessType 1 with the page's data under pay_rca_sign_data; the
        // signed value comes back under the same key in otherParams.
        LogicUtil.jsonPut(controllerJson, "businessType", 1);
        LogicUtil.jsonPut(controllerJson, "pay_rca_sign_data", msg.signData);
        ControllerRouter.route("rsa", context, controllerJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // A success without otherParams is handled like a failure and forwards the
                // controller's code and message.
                if (result.isSuccess && result.otherParams != null) {
                    JSONObject resultJson = new JSONObject();
                    LogicUtil.jsonPut(resultJson, "paySign", result.otherParams.optString("pay_rca_sign_data"));
                    LogicUtil.jsonPut(resultJson, "certificateProvider", BaseData.certificateProvider);
                    FinanceRep rep = FinanceRep.createRep(0, "", command);
                    rep.result = resultJson;
                    jsCallback.confirm(rep);
                } else {
                    jsCallback.confirm(FinanceRep.createRep(result.code, result.msg, command));
                }
            }
        });
    }
}
