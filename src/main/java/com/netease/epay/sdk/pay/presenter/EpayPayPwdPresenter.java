/*
 * Pays with the long pay password typed on PayPwdFragment: the fragment hands over its digest,
 * which goes on as the step's "payPwd" credential.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;

import org.json.JSONObject;

public class EpayPayPwdPresenter implements PayPwdFragment.IPayPwdPresenter {

    private final PayPwdFragment frag;

    public EpayPayPwdPresenter(PayPwdFragment frag) {
        this.frag = frag;
    }

    @Override
    public void pay(String pwd) {
        JSONObject verify = new JSONObject();
        LogicUtil.jsonPut(verify, "payPwd", pwd);
        frag.onPay(verify);
    }
}
