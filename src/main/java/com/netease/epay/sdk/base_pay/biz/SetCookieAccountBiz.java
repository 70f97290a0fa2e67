/*
 * Hands the session cookie of the current account back to the server (set_cookie_account.htm), so
 * that an H5 caller goes on with the account it began with.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class SetCookieAccountBiz {

    public void execute(FragmentActivity activity, NetCallback callback) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "accountId", BaseData.getBus().accountId);
        HttpClient.startRequest("set_cookie_account.htm", params, true, activity, callback, false);
    }
}
