package epay.internal;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Hybrid "verifyIdentity": the page asks the user to prove who they are; the SDK's "verifyPwd"
 * business does it and the page gets 0 (verified) or 7 with the failure.
 */
public class VerifyIdentityHandler extends FinanceHandler<BaseMsg> {
    @Override
    protected BaseMsg buildMsgFromJson(JSONObject jsonObject) {
        return new BaseMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, final JsCallback callback) {
        ControllerRouter.route("verifyPwd", context, msg.json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                callback.confirm(result.isSuccess ? FinanceRep.createRep(0, command)
                        : FinanceRep.createRep(7, result.msg, command));
            }
        });
    }
}
