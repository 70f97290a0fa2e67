/*
 * Route "modifyPhone": changes the account's mobile: the new number, then the code sent to it
 * (send_account_sms.htm), checked with the change itself (modify_mobile.htm). params:
 * verifyPhone (the mobile bound now, told in the number field's hint). Ends with "000000", the
 * new masked mobile as its object and the page as its activity. A wrong code is told and asked
 * again.
 */
package com.netease.epay.sdk.wallet;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class ModifyPhoneController extends EntranceController {
    private static final int NEW_MOBILE = 1;
    private static final int SMS_CODE = 2;
    private String mobile;

    public ModifyPhoneController(JSONObject params, ControllerCallback callback) {
        super("modifyPhone", params, callback);
    }

    @Override
    protected void onEntrance() {
        String verifyPhone = params.optString("verifyPhone");
        showInput(NEW_MOBILE, "修改手机号", (verifyPhone.isEmpty() ? "" : "当前手机号" + verifyPhone + "，") + "请输入新手机号");
    }

    @Override
    protected void sendSms(SmsStep page) {
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "scene", "modifyPhone");
        LogicUtil.jsonPut(body, "mobile", mobile);
        requestSms(page, body);
    }

    @Override
    protected void onInput(int step, String input) {
        if (step == NEW_MOBILE) {
            mobile = input;
            showSms(SMS_CODE, mobile);
            return;
        }
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "mobile", mobile);
        LogicUtil.jsonPut(body, "authCode", input);
        HttpClient.startRequest("modify_mobile.htm", body, false, act, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject answer) {
                finish("000000", null, answer.optString("mobile"));
            }
        });
    }
}
