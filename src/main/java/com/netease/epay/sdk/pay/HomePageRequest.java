/*
 * Asks the server for the cashier's home data (the pay methods of this order and the amounts), hands
 * it to PayData through HomeData.initHomeData (the order's remaining time to PayRetainHelper) and
 * shows the screen of the chosen pay method. A failure ends the pay through the "pay" controller.
 */
package com.netease.epay.sdk.pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

/**
 * Runs the cashier's home request for one PayingActivity: execute loads the data and then shows
 * the chosen pay screen, while refreshHomeData only builds and sends the request, so another
 * callback can reuse it.
 */
public class HomePageRequest {

    private final PayingActivity activity;

    public HomePageRequest(PayingActivity activity) {
        this.activity = activity;
    }

    public void execute() {
        // Reset comes before the request so that a failed or empty answer leaves
        // orderRemainSeconds at 0, and PayRetainHelper.check then closes at once instead of using
        // a remaining time left from an earlier load.
        PayRetainHelper.reset();
        refreshHomeData(new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity act, HomeData data) {
                // A null answer skips loading the data and setting the remaining time, but the
                // current pay screen is still shown.
                if (data != null) {
                    data.initHomeData(act);
                    PayRetainHelper.orderRemainSeconds = data.orderRemainTime;
                }
                // This uses the activity given to the constructor, not the act passed to the
                // callback.
                activity.showCurrentPayFragment();
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                // The default failure handling runs first; the "pay" controller then gets the
                // response as an event, and nothing more happens when no such controller is
                // registered.
                super.onUnhandledFail(act, response);
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    controller.deal(new BaseEvent(response, activity));
                }
            }
        });
    }

    public void refreshHomeData(NetCallback<HomeData> callback) {
        JSONObject params = new JsonBuilder().addBizType().build();
        // The cast requires the controller routed as "pay" to be a PayController. When it is
        // absent, every controller-based field, including the password-free info, is left out.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            // Empty or null strings are not sent, while balanceCombinePay below is always sent
            // whenever a controller exists.
            if (!TextUtils.isEmpty(controller.quickPayId)) {
                LogicUtil.jsonPut(params, "quickPayId", controller.quickPayId);
            }
            if (!TextUtils.isEmpty(controller.payMethodJson)) {
                LogicUtil.jsonPut(params, "payMethodJson", controller.payMethodJson);
            }
            if (!TextUtils.isEmpty(controller.payAmountJson)) {
                LogicUtil.jsonPut(params, "payAmountJson", controller.payAmountJson);
            }
            if (!TextUtils.isEmpty(controller.attach)) {
                LogicUtil.jsonPut(params, "attach", controller.attach);
            }
            LogicUtil.jsonPut(params, "balanceCombinePay", controller.balanceCombinePay);
            PayController.addPasswordFreePayInfo(params);
        }
        if (!TextUtils.isEmpty(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        // Sent on every request, whether or not a controller exists.
        LogicUtil.jsonPut(params, "queryRetentionCoupon", BaseData.queryRetentionCouponFlag);
        HttpClient.startRequest("home_page.htm", params, true, activity, callback);
    }
}
