package com.netease.epay.sdk.together;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * The answer of set_short_pay_pwd.htm: success marks the account as having a short password;
 * either way goNextStep is told whether it was set (a failure is toasted first).
 */
public abstract class SetPwdNetCallBack extends NetCallback<Object> {
    protected final FragmentActivity activity;

    public SetPwdNetCallBack(FragmentActivity activity) {
        this.activity = activity;
    }

    protected abstract void goNextStep(boolean isSuc);

    @Override
    public void success(FragmentActivity activity, Object result) {
        BaseData.hasShortPwd = true;
        goNextStep(true);
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        super.onUnhandledFail(activity, response);
        goNextStep(false);
    }
}
