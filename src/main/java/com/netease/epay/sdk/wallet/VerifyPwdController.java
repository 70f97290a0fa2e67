/*
 * Route "verifyPwd": asks the pay password and checks it at the server (verify_pay_pwd.htm).
 * params: pwdType (1 the six-digit password, 2 the long one), scene, uuid (the business it
 * serves). Ends with "000000" once the server passed it; a wrong password is told and asked
 * again; closing the page is the user's abort.
 */
package com.netease.epay.sdk.wallet;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class VerifyPwdController extends EntranceController {

    public VerifyPwdController(JSONObject params, ControllerCallback callback) {
        super("verifyPwd", params, callback);
    }

    @Override
    protected void onEntrance() {
        if (params.optInt("pwdType", 1) == 2) {
            showLongPwd(0, "验证支付密码");
        } else {
            showPwd(0, "验证支付密码");
        }
    }

    @Override
    protected void onInput(int step, String pwd) {
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "payPwd", pwd);
        LogicUtil.jsonPut(body, "pwdType", params.optInt("pwdType", 1));
        LogicUtil.jsonPut(body, "scene", params.opt("scene"));
        LogicUtil.jsonPut(body, "uuid", params.opt("uuid"));
        HttpClient.startRequest("verify_pay_pwd.htm", body, false, act, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object answer) {
                finish("000000", null, null);
            }
        });
    }
}
