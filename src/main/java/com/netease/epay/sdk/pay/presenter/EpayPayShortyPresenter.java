/*
 * Pays with the six-digit short password once PayShortyFragment's grid is full: its digest goes on
 * as the step's "payPwd" credential.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;

import org.json.JSONObject;

public class EpayPayShortyPresenter implements PayShortyFragment.IPayShortyPresenter {

    private final PayShortyFragment frag;

    public EpayPayShortyPresenter(PayShortyFragment frag) {
        this.frag = frag;
    }

    @Override
    public void maxLength(String inputString) {
        JSONObject verify = new JSONObject();
        LogicUtil.jsonPut(verify, "payPwd", DigestUtil.getMD5(inputString));
        frag.onPay(verify);
    }
}
