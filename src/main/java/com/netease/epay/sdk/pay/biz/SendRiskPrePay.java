/*
 * Sends the risk data collected while the payer typed (input and delete times) before a pay, with
 * the kind of credential used. Its answer is not waited for.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRiskPrePay {

    public void upload(FragmentActivity activity, String type) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "verifyType", type);
        LogicUtil.jsonPut(params, "pwdInputTimeStamps", new JSONArray(PayData.pwdInputTimeStamps));
        LogicUtil.jsonPut(params, "pwdDelTimeStamps", new JSONArray(PayData.pwdDelTimeStamps));
        HttpClient.startRequest("send_risk_pre_pay.htm", params, false, activity, null, false);
    }
}
