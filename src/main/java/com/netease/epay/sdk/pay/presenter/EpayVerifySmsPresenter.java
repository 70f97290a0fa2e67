/*
 * The SMS step after the first one (VerifySmsFragment): sends the code like the first SMS step and
 * hands the typed code to PayingActivity as the step's result.
 */
package com.netease.epay.sdk.pay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;

import org.json.JSONObject;

/**
 * Implements no fragment interface; VerifySmsFragment calls sendSms and verifySms on it directly.
 */
public class EpayVerifySmsPresenter {

    private final VerifySmsFragment frag;

    public EpayVerifySmsPresenter(VerifySmsFragment frag) {
        this.frag = frag;
    }

    public void sendSms() {
        // Reuses the first SMS step's parameters, so the code goes to the same card or account as
        // before, read from PayData at this moment.
        HttpClient.startRequest("send_pay_sms.htm", EpayPaySmsPresenter.smsParams(), false, frag.getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                // Skips the view update when the reply comes after the fragment has been removed.
                if (frag.isAdded()) {
                    frag.sendSmsResult(true);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                if (frag.isAdded()) {
                    frag.sendSmsResult(false);
                }
            }
        });
    }

    /**
     * Unlike the first SMS step, the result goes to PayingActivity.baseVerifyResult with the token
     * argument null, rather than through the fragment's onPay.
     */
    public void verifySms(String smsCode) {
        JSONObject verify = new JSONObject();
        LogicUtil.jsonPut(verify, "challengeType", "sms");
        LogicUtil.jsonPut(verify, "authCode", smsCode);
        LogicUtil.jsonPut(verify, "bizType", "order");
        // Outside PayingActivity the typed code is dropped and nothing is sent.
        if (frag.getActivity() instanceof PayingActivity) {
            ((PayingActivity) frag.getActivity()).baseVerifyResult(verify, null);
        }
    }
}
