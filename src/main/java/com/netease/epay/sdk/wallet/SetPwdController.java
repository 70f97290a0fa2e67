/*
 * Route "setPwd": sets the first pay password (the six-digit one): typed twice, then
 * set_short_pay_pwd.htm. params: isFromH5, isReset, uuid, pwdType. Ends with "000000" once set;
 * two different entries are told and the password is asked again. resetPwd and modifyPwd end
 * the same way, after their own check and through their own request.
 */
package com.netease.epay.sdk.wallet;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

public class SetPwdController extends EntranceController {
    private static final int NEW_PWD = 1;
    private static final int NEW_PWD_AGAIN = 2;
    private String newPwd;

    public SetPwdController(JSONObject params, ControllerCallback callback) {
        this("setPwd", params, callback);
    }

    protected SetPwdController(String ctrlKey, JSONObject params, ControllerCallback callback) {
        super(ctrlKey, params, callback);
    }

    @Override
    protected void onEntrance() {
        askNewPwd();
    }

    protected void askNewPwd() {
        newPwd = null;
        showPwd(NEW_PWD, "设置支付密码");
    }

    /**
     * The request that stores the new password.
     */
    protected String submitUrl() {
        return "set_short_pay_pwd.htm";
    }

    protected void addSubmitParams(JSONObject body) {
    }

    @Override
    protected void onInput(int step, String pwd) {
        if (step == NEW_PWD) {
            newPwd = pwd;
            showPwd(NEW_PWD_AGAIN, "再次输入支付密码");
        } else if (step == NEW_PWD_AGAIN) {
            if (!pwd.equals(newPwd)) {
                ToastUtil.show(act, "两次输入的密码不一致，请重新设置");
                askNewPwd();
                return;
            }
            JSONObject body = new JsonBuilder().build();
            LogicUtil.jsonPut(body, "shortPayPwd", pwd);
            LogicUtil.jsonPut(body, "shortPwdEncodeFactor", LogicUtil.getFactor(bus));
            addSubmitParams(body);
            HttpClient.startRequest(submitUrl(), body, false, act, new SetPwdNetCallBack(act) {
                @Override
                protected void goNextStep(boolean isSuc) {
                    if (isSuc) {
                        finish("000000", null, null);
                    } else {
                        askNewPwd();
                    }
                }
            });
        }
    }
}
