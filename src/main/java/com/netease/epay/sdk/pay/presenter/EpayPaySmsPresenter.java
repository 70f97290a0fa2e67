/*
 * The SMS step of the cashier: sends the pay code to the phone of the chosen card or account
 * (send_pay_sms.htm) and pays with the typed code.
 */
package com.netease.epay.sdk.pay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.biz.BankSendSmsCheck;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;

import org.json.JSONObject;

/**
 * The fragment calls init once, sendSms to send the code and pay with the typed code; every reply
 * goes back to the fragment.
 */
public class EpayPaySmsPresenter implements PaySmsFragment.IPaySmsPresenter {

    private final PaySmsFragment frag;

    public EpayPaySmsPresenter(PaySmsFragment frag) {
        this.frag = frag;
    }

    /**
     * Builds the request from PayData's static state at the moment of the call, so it follows the
     * pay method chosen most recently; EpayVerifySmsPresenter sends the same parameters.
     */
    static JSONObject smsParams() {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "payMethod", PayData.getNowPayChooser());
        // A card's own quick pay id wins; otherwise the combine pay's card id is used if set, and
        // with neither the request carries no quickPayId at all.
        if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(params, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        } else if (PayData.combineQuickPayId != null) {
            LogicUtil.jsonPut(params, "quickPayId", PayData.combineQuickPayId);
        }
        LogicUtil.jsonPut(params, "challengeType", PayData.nowBaseVerifyItem);
        return params;
    }

    @Override
    public void init() {
        // The bank sends the SMS only for a card whose BankSendSmsCheck result is 1; any other
        // result, or a balance or account chooser, gives false.
        frag.setIsBankSend(PayData.nowPayChooser instanceof Card && BankSendSmsCheck.getBankCheck((Card) PayData.nowPayChooser) == 1);
    }

    @Override
    public void sendSms() {
        HttpClient.startRequest("send_pay_sms.htm", smsParams(), false, frag.getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                // The reply can arrive after the fragment was removed, so its views are touched
                // only while it is still added.
                if (frag.isAdded()) {
                    frag.initSendSmsView(true, null);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The base failure handling runs first, then the view is told the send failed so
                // it can offer to send again.
                super.onUnhandledFail(activity, response);
                if (frag.isAdded()) {
                    frag.initSendSmsView(false, null);
                }
            }
        });
    }

    @Override
    public void pay(String smsCode) {
        // Same shape as EpayVerifySmsPresenter.verifySms: challenge "sms", the code as authCode,
        // bizType "order".
        JSONObject verify = new JSONObject();
        LogicUtil.jsonPut(verify, "challengeType", "sms");
        LogicUtil.jsonPut(verify, "authCode", smsCode);
        LogicUtil.jsonPut(verify, "bizType", "order");
        frag.onPay(verify);
    }
}
