/*
 * Declares one selectable payment option: usability, icon resource or URL, display texts, coupon
 * data and replaceable verification policies.
 */
package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

public interface IPayChooser {
    boolean isUsable();

    int getIconDefaultRes();

    String getIconUrl();

    String getTitle();

    String getLabel();

    String getDesp();

    String getCouponInfo();

    ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy();

    boolean passwordFreePaymentLimitCoupon();

    void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> baseVerifyPolicyList);
}
