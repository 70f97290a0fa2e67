/*
 * Asks the server for the token that starts the bank's app on this order (get_bank_app_token.htm).
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.train.BankAppReceiver;
import com.netease.epay.sdk.train.IReceiver;

import org.json.JSONObject;

/**
 * Turns the server's answer into a call on the receiver: success gets a token, and any problem
 * goes to fall.
 */
public class BankAppTokenQuery {

    public void query(FragmentActivity activity, String bankId, final BankAppReceiver receiver) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        HttpClient.startRequest("get_bank_app_token.htm", params, false, activity, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity act, JSONObject data) {
                // optString gives "" for a missing key, so a null body, a missing token and an
                // empty token all fail the same way.
                String token = data == null ? null : data.optString("token");
                if (TextUtils.isEmpty(token)) {
                    // No server response exists here, so fall gets null plus an SDK-side case with
                    // code FC1004.
                    receiver.fall(null, new IReceiver.OtherCase("FC1004", "服务器返回数据有误"));
                } else {
                    receiver.success(token);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The receiver decides whether the failure is taken, and its boolean is returned
                // as this callback's answer.
                return receiver.fall(response, null);
            }
        });
    }
}
