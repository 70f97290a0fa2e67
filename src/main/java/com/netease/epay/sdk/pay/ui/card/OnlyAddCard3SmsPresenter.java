/*
 * Mode 2 of the SMS step: binds the new card with the code (bind_card.htm); the cashier then opens
 * again with the new card chosen, or an add-card page (IShortPwdConfig) goes on with it.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

public class OnlyAddCard3SmsPresenter extends AddCard3SmsBasePresenter {

    public OnlyAddCard3SmsPresenter(PayAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void clickDone(String smsCode) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        LogicUtil.jsonPut(params, "attach", ticket);
        LogicUtil.jsonPut(params, "authCode", smsCode);
        HttpClient.startRequest("bind_card.htm", params, false, host.getActivity(), new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject response) {
                if (activity instanceof IShortPwdConfig) {
                    // an add-card page goes on with the bound card (short password, its result)
                    ((IShortPwdConfig) activity).setShortPwd(quickPayId);
                    return;
                }
                PayCrossModuleData.isOnlyAddCardSucc = true;
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    controller.quickPayId = quickPayId;
                }
                PayData.nowPayChooser = null;
                PayingActivity.startActivity(activity);
                activity.finish();
            }
        });
    }
}
