/*
 * Asks the pay methods the order would have when paid from an account the payer may bind
 * (get_account_pay_method.htm).
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Sends the account to bind together with the order to get_account_pay_method.htm, and hands the
 * answer to the caller's callback.
 */
public class GetAccountPayMethodBiz {

    /**
     * account and BaseData.getBus() are dereferenced, so neither may be null.
     */
    public void execute(FragmentActivity activity, BindAccount account, NetCallback<HomeData> callback) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "toBindAccount", account.toBindAccount);
        // This is the bus's originOrderId, not orderId, which an account switch replaces.
        LogicUtil.jsonPut(params, "orderId", BaseData.getBus().originOrderId);
        HttpClient.startRequest("get_account_pay_method.htm", params, true, activity, callback);
    }
}
