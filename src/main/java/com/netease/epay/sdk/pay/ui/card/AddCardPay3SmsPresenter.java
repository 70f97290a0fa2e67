/*
 * Mode 1 of the SMS step: binds the new card with the code and pays the order with it in one
 * request (sign_card_and_pay.htm); the answer is handled like a pay.htm answer.
 */
package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;

import org.json.JSONObject;

public class AddCardPay3SmsPresenter extends AddCard3SmsBasePresenter {

    public AddCardPay3SmsPresenter(PayAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void clickDone(String smsCode) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        LogicUtil.jsonPut(params, "attach", ticket);
        LogicUtil.jsonPut(params, "chargeId", chargeId);
        LogicUtil.jsonPut(params, "authCode", smsCode);
        LogicUtil.jsonPut(params, "paySchemaId", paySchemaId);
        HttpClient.startRequest("sign_card_and_pay.htm", params, false, host.getActivity(), new PayCallback<PayingResponse>() {
        });
    }
}
