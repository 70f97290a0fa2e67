/*
 * Asks whether the payer may switch to another account for this pay
 * (query_switch_account_permit.htm), keeps the answer in PayData.switchAccountPermit and hands it
 * to result. goSwitchAccount runs the "switchAccount" controller with a permit that allows it.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses get the permit through result and can then pick an account from the history with
 * merge or start the user's switch with goSwitchAccount.
 */
public abstract class QuerySwitchAccountPermit {

    /**
     * Called with the permit on success and with null on any failure, so implementations must
     * handle null.
     */
    protected abstract void result(SwitchAccountPermit permit);

    /**
     * The result of the "switchAccount" controller started by goSwitchAccount.
     */
    protected void switchAccountControllerResult(ControllerResult controllerResult) {
    }

    public void query(Activity activity) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "mainAccountId", PayData.mainAccountId);
        // activity is cast, so it must be a FragmentActivity or null.
        HttpClient.startRequest("query_switch_account_permit.htm", params, false, (FragmentActivity) activity, new NetCallback<SwitchAccountPermit>() {
            @Override
            public void success(FragmentActivity act, SwitchAccountPermit permit) {
                // The permit is stored before result runs, so result and later code can read it
                // from PayData.
                PayData.switchAccountPermit = permit;
                result(permit);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // A failure is taken here with no other handling. The permit stored by an earlier
                // query stays in PayData.
                result(null);
                return true;
            }
        });
    }

    protected void goSwitchAccount(SwitchAccountPermit permit, Fragment fragment, Activity activity) {
        // A missing or non-switchable permit routes nothing. A toast shows only when the permit
        // gives a reason.
        if (permit == null || !permit.switchable) {
            if (permit != null && !TextUtils.isEmpty(permit.disableReason)) {
                ToastUtil.show(activity, permit.disableReason);
            }
            return;
        }
        JSONObject data = new JSONObject();
        LogicUtil.jsonPut(data, "mainAccountId", PayData.mainAccountId);
        // businessType 2 makes the controller ask for an account and an SMS code. When smsUseable
        // is false, it instead toasts and ends with FC0000.
        LogicUtil.jsonPut(data, "businessType", 2);
        LogicUtil.jsonPut(data, "isSupportSmsLogin", permit.smsUseable);
        // The permit's nonce travels as reRegisterSalt and is sent on to switch_pay_account.htm.
        LogicUtil.jsonPut(data, "reRegisterSalt", permit.nonce);
        ControllerRouter.route("switchAccount", activity, data, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // Every result, success or failure, is forwarded to the overridable hook.
                switchAccountControllerResult(controllerResult);
            }
        });
    }

    /**
     * The account to switch to: the latest one of the payer's history that is not the account
     * paying now, or null.
     */
    protected JSONObject merge(JSONArray historyArray, SwitchAccountPermit permit) {
        // Without history or a switchable permit there is nothing to pick.
        if (historyArray == null || permit == null || !permit.switchable) {
            return null;
        }
        String current = BaseData.getBus().accountId;
        // Entries are checked in array order and the first fit wins. For example, with history
        // [{accountId:"A"},{accountId:"B"}] and current account "A", the object for "B" is
        // returned. Entries that are not objects or have an empty accountId are skipped.
        for (int i = 0; i < historyArray.length(); i++) {
            JSONObject account = historyArray.optJSONObject(i);
            if (account != null && !TextUtils.isEmpty(account.optString("accountId"))
                    && !account.optString("accountId").equals(current)) {
                return account;
            }
        }
        return null;
    }
}
