/*
 * Route "switchAccount": the wallet account the cashier pays with. params: mainAccountId (the
 * account the product logged in) and businessType:
 *  0 the payer's other accounts that paid before (query_switch_account_history.htm): a JSONArray
 *    of {accountId, displayAccountId}, newest first, as the result's object;
 *  1 a pay ended (isPaySuccess): a switched account's pay is told to the server, which keeps
 *    that history (report_switch_account_pay.htm);
 *  2 the user switches: the account to pay with, then the SMS code sent to the payer's mobile
 *    (only when isSupportSmsLogin);
 *  4 a switch to targetAccount, one of that history.
 * reRegisterSalt is the switch permit's nonce. A switch (switch_pay_account.htm) moves the bus to
 * the account and to the order the server gives it, so the cashier then pays with that account.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.EntranceController;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchAccountController extends EntranceController {
    private static final int ACCOUNT = 1;
    private static final int SMS_CODE = 2;
    private final int businessType;
    private final String mainAccountId;
    private String targetAccountId;

    public SwitchAccountController(JSONObject params, ControllerCallback callback) {
        super("switchAccount", params, callback);
        businessType = this.params.optInt("businessType");
        mainAccountId = this.params.optString("mainAccountId");
    }

    @Override
    public void start(Context context) {
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        if (businessType == 0) {
            queryHistory(activity);
        } else if (businessType == 1) {
            if (params.optBoolean("isPaySuccess") && !TextUtils.isEmpty(bus.accountId) && !bus.accountId.equals(mainAccountId)) {
                JSONObject body = new JsonBuilder().build();
                LogicUtil.jsonPut(body, "mainAccountId", mainAccountId);
                LogicUtil.jsonPut(body, "accountId", bus.accountId);
                HttpClient.startRequest("report_switch_account_pay.htm", body, false, null, null);
            }
            finish("000000", null, null);
        } else if (businessType == 2) {
            if (params.optBoolean("isSupportSmsLogin")) {
                super.start(context);
            } else {
                ToastUtil.show(context, "暂不支持切换付款账号");
                finish("FC0000", "暂不支持切换付款账号", null);
            }
        } else if (businessType == 4) {
            JSONObject target = params.optJSONObject("targetAccount");
            targetAccountId = target == null ? null : target.optString("accountId");
            switchAccount(null, activity);
        } else {
            finish("FC0302", "SDK内部出现错误退出", null);
        }
    }

    private void queryHistory(FragmentActivity activity) {
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "mainAccountId", mainAccountId);
        HttpClient.startRequest("query_switch_account_history.htm", body, false, activity, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject answer) {
                JSONArray accounts = answer.optJSONArray("accounts");
                finish("000000", null, accounts == null ? new JSONArray() : accounts);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                finish(response.retcode, response.retdesc, new JSONArray());
                return true;
            }
        });
    }

    @Override
    protected void onEntrance() {
        showInput(ACCOUNT, "切换付款账号", "请输入要付款的网易账号");
    }

    @Override
    protected void sendSms(SmsStep page) {
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "scene", "switchAccount");
        requestSms(page, body);
    }

    @Override
    protected void onInput(int step, String input) {
        if (step == ACCOUNT) {
            targetAccountId = input;
            showSms(SMS_CODE, null);
        } else {
            switchAccount(input, act);
        }
    }

    /**
     * authCode: the user's SMS code; without one, a switch to an account of the history.
     */
    private void switchAccount(String authCode, FragmentActivity activity) {
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "mainAccountId", mainAccountId);
        LogicUtil.jsonPut(body, "targetAccountId", targetAccountId);
        LogicUtil.jsonPut(body, "authCode", authCode);
        LogicUtil.jsonPut(body, "reRegisterSalt", params.opt("reRegisterSalt"));
        HttpClient.startRequest("switch_pay_account.htm", body, false, activity, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject answer) {
                bus.accountId = answer.optString("accountId");
                bus.displayAccountId = answer.optString("displayAccountId");
                bus.orderId = answer.optString("orderId");
                bus.epayCookie = answer.optString("epayCookie");
                finish("000000", null, null);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                // with a page the user may type the code again; a switch without one ends here
                if (act == null) {
                    finish(response.retcode, response.retdesc, null);
                }
            }
        });
    }
}
