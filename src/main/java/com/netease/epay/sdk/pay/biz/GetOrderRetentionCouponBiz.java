/*
 * Asks whether a coupon is offered to keep the payer from leaving this order
 * (get_order_retention_coupon.htm).
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base_pay.model.RetainDiscountInfo;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class GetOrderRetentionCouponBiz {

    private final PayingActivity activity;

    public GetOrderRetentionCouponBiz(PayingActivity activity) {
        this.activity = activity;
    }

    public void refreshHomeData(NetCallback<RetainDiscountInfo> callback) {
        HttpClient.startRequest("get_order_retention_coupon.htm", new JsonBuilder().addBizType().build(), true, activity, callback);
    }
}
