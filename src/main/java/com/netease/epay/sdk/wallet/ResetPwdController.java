/*
 * Route "resetPwd": resets the pay password after an identity check: an SMS code sent to the
 * account's mobile (send_account_sms.htm) and checked (verify_account_sms.htm), then the new
 * password typed twice (reset_pay_pwd.htm). params: isFromH5, pwdType (1 the account has the
 * six-digit password, 2 it has none yet and gets one). A wrong code is told and asked again.
 */
package com.netease.epay.sdk.wallet;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class ResetPwdController extends SetPwdController {
    private static final int SMS_CODE = 3;

    public ResetPwdController(JSONObject params, ControllerCallback callback) {
        super("resetPwd", params, callback);
    }

    @Override
    protected void onEntrance() {
        showSms(SMS_CODE, null);
    }

    @Override
    protected void sendSms(SmsStep page) {
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "scene", "resetPwd");
        requestSms(page, body);
    }

    @Override
    protected void onInput(int step, String input) {
        if (step != SMS_CODE) {
            super.onInput(step, input);
            return;
        }
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "scene", "resetPwd");
        LogicUtil.jsonPut(body, "authCode", input);
        HttpClient.startRequest("verify_account_sms.htm", body, false, act, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object answer) {
                askNewPwd();
            }
        });
    }

    @Override
    protected String submitUrl() {
        return "reset_pay_pwd.htm";
    }

    @Override
    protected void addSubmitParams(JSONObject body) {
        LogicUtil.jsonPut(body, "pwdType", params.optInt("pwdType", 1));
    }
}
