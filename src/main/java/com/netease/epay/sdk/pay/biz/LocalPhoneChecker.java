/*
 * Notes which pay method (and card) the cashier shows, once per change, so that the local phone
 * check runs again only when the method changes. The note is PayData.lastCheckPhonePayMethodTag.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

public class LocalPhoneChecker {

    private final SdkActivity activity;

    public LocalPhoneChecker(SdkActivity activity) {
        this.activity = activity;
    }

    public void check(String payAccountType, String payAccountValue) {
        if (TextUtils.isEmpty(payAccountType) || activity == null) {
            return;
        }
        String tag = payAccountType + ":" + payAccountValue;
        if (tag.equals(PayData.lastCheckPhonePayMethodTag)) {
            return;
        }
        PayData.lastCheckPhonePayMethodTag = tag;
        Map<String, String> extra = new HashMap<>();
        extra.put("payAccountType", payAccountType);
        DATrackUtil.trackEvent("localPhoneCheck", "pay", "payInfo", extra);
    }
}
