/*
 * Route "modifyPwd": changes the pay password: the old one, checked at once
 * (verify_pay_pwd.htm), then the new one typed twice (modify_pay_pwd.htm, with the old one). No
 * params. Wallet settings route it without a callback, so its result leaves the SDK to the
 * product's callback. A wrong old password is told and asked again.
 */
package com.netease.epay.sdk.wallet;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class ModifyPwdController extends SetPwdController {
    private static final int OLD_PWD = 3;
    private String oldPwd;

    public ModifyPwdController(JSONObject params, ControllerCallback callback) {
        super("modifyPwd", params, callback);
    }

    @Override
    protected void onEntrance() {
        showPwd(OLD_PWD, "输入原支付密码");
    }

    @Override
    protected void onInput(int step, final String input) {
        if (step != OLD_PWD) {
            super.onInput(step, input);
            return;
        }
        JSONObject body = new JsonBuilder().build();
        LogicUtil.jsonPut(body, "payPwd", input);
        LogicUtil.jsonPut(body, "scene", "modifyPwd");
        HttpClient.startRequest("verify_pay_pwd.htm", body, false, act, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object answer) {
                oldPwd = input;
                askNewPwd();
            }
        });
    }

    @Override
    protected String submitUrl() {
        return "modify_pay_pwd.htm";
    }

    @Override
    protected void addSubmitParams(JSONObject body) {
        LogicUtil.jsonPut(body, "oldPayPwd", oldPwd);
    }
}
