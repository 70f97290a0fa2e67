/*
 * JS bridge "riskConfirm": the web page that lifts a risk restriction tells its outcome. The
 * "risk" controller ends with that code and message.
 */
package com.netease.epay.sdk.risk.hybrid;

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

public class RiskConfirmHandler extends FinanceHandler<RiskConfirmHandler.ConfirmMsg> {

    /**
     * The outcome the page reports. code and msg are null when the JSON is null or lacks the key.
     */
    public static class ConfirmMsg extends BaseMsg {
        public final String code;
        public final String msg;

        public ConfirmMsg(JSONObject json) {
            super(json);
            code = json == null ? null : json.optString("code", null);
            msg = json == null ? null : json.optString("msg", null);
        }
    }

    @Override
    protected ConfirmMsg buildMsgFromJson(JSONObject json) {
        return new ConfirmMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, ConfirmMsg msg, JsCallback callback) {
        BaseController controller = (BaseController) ControllerRouter.getController("risk");
        if (controller == null || msg == null || TextUtils.isEmpty(msg.code)) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        callback.confirm(FinanceRep.createRep(0, command));
        // A context that is not a FragmentActivity is left open, and the controller is still told.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).finish();
        }
        controller.deal(new BaseEvent(msg.code, msg.msg));
    }
}
