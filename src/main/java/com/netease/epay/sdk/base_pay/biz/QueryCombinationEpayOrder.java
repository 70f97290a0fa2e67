/*
 * For a merchant's e-wallet order: asks the wallet order that pays it
 * (query_combination_epay_order.htm). The controller's bus then carries that order (the
 * merchant's stays in PayData.mainOrderId).
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Subclasses receive the outcome; every failure, whether from the server or an empty answer,
 * reaches queryFailed.
 */
public abstract class QueryCombinationEpayOrder {

    protected abstract void querySuccess();

    protected abstract void queryFailed(NewBaseResponse response);

    public void query(FragmentActivity activity, final BaseController controller) {
        final CustomerDataBus bus = controller.getBus();
        // The request is built from the controller's bus, which still holds the merchant's order
        // at this point.
        JSONObject params = new JsonBuilder().bus(bus).build();
        HttpClient.startRequest("query_combination_epay_order.htm", params, false, activity, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity act, JSONObject data) {
                // A missing key gives null rather than an empty string, and either case counts as
                // a bad answer with code FC1004.
                String epayOrderId = data == null ? null : data.optString("epayOrderId", null);
                if (TextUtils.isEmpty(epayOrderId)) {
                    queryFailed(new NewBaseResponse("FC1004", "服务器返回数据有误"));
                    return;
                }
                // The merchant's order id is saved before the bus's id is replaced, so both remain
                // available afterwards.
                PayData.mainOrderId = bus.orderId;
                bus.orderId = epayOrderId;
                // Cleared only after a successful swap; a failed query leaves the flag unchanged.
                BaseData.firstQueryCombinationEpayOrder = false;
                querySuccess();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Server failures are handled here and reported as handled, with the raw response
                // passed on.
                queryFailed(response);
                return true;
            }
        });
    }
}
