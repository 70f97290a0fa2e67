/*
 * Handles a web page's request to pay through a bank app. It queries a token for the given bank
 * id, launches the bank app with it, and answers the page through jsCallback. Each path confirms
 * once with a FinanceRep code. The code is 3 when the message or bank id is missing, 7 when the
 * app is not installed or the token query fails, and 0 after launch.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.pay.biz.BankAppTokenQuery;
import com.netease.epay.sdk.pay.train.BankAppReceiver;
import com.netease.epay.sdk.train.IReceiver;

import epay.bankapp.BankAppUtil;

import org.json.JSONObject;

public class PayByBankAppHandler extends FinanceHandler<PayByBankAppMsg> {
    @Override
    protected PayByBankAppMsg buildMsgFromJson(JSONObject json) {
        return new PayByBankAppMsg(json);
    }

    @Override
    protected void handleRequest(WebView webview, final Context context, PayByBankAppMsg msg, final JsCallback jsCallback) {
        // The context must be a FragmentActivity, since both the install check and the token query
        // need one.
        final FragmentActivity fragmentActivity = (FragmentActivity) context;
        if (msg == null || TextUtils.isEmpty(msg.availableAppBankId)) {
            jsCallback.confirm(FinanceRep.createRep(3, command));
        } else {
            if (BankAppUtil.isBankAppInstalled(fragmentActivity)) {
                new BankAppTokenQuery().query(fragmentActivity, msg.availableAppBankId, new BankAppReceiver() {
                    @Override
                    public void success(String token) {
                        // Names this package's pay-result activity and passes "pay" with the
                        // token. The 0 sent afterwards only tells the page the app was launched,
                        // not that payment succeeded.
                        BankAppUtil.startBankAppPay(fragmentActivity, context.getPackageName(), "com.netease.epay.sdk.pay.ui.CCBPayResultActivity", "pay", token);
                        jsCallback.confirm(FinanceRep.createRep(0, PayByBankAppHandler.this.command));
                    }

                    @Override
                    public boolean fall(NewBaseResponse newBaseResponse, IReceiver.OtherCase otherCase) {
                        ExceptionUtil.uploadSentry("EP1912_P", "农行支付未成功");
                        jsCallback.confirm(FinanceRep.createRep(7, PayByBankAppHandler.this.command));
                        return true;
                    }
                });
            } else
                jsCallback.confirm(FinanceRep.createRep(7, command));
        }
    }

}
