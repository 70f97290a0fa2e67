package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.epay.sdk.SdkInit;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.mpay.Logger;
import com.netease.mpay.server.response.PayOrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the wallet's order to the wallet SDK: starts the SDK for the order's product line, puts
 * the order and its wallet account on the SDK's data bus, and routes to its "pay" business. The
 * wallet's result ends in one of the two callbacks: success only when the wallet paid.
 */
public class PayOrderProcessor {
    public interface PayOrderCallback {
        void onSuccess();

        void onFailure();
    }

    private final Activity activity;
    private final PayOrderCallback callback;

    public PayOrderProcessor(Activity activity, PayOrderCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void process(final PayOrderResponse order) {
        new SdkInit.Builder().setBiz(new EpayBiz() {
            @Override
            public int type() {
                return order.bizType;
            }
        }).setCallBack(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                Logger.d("epay exit: " + event);
            }
        }).build().trigger(activity);
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = order.epayOrderId;
        bus.accountId = order.epayAccount;
        bus.displayAccountId = order.epayAccount;
        BaseData.updateDataBus(bus);

        JSONObject params = new JSONObject();
        try {
            if (order.h5PayUrl != null) {
                params.put("h5PayUrl", order.h5PayUrl);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        ControllerRouter.route("pay", activity, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result != null && result.isSuccess) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
