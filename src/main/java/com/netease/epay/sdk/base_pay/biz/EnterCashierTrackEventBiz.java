/*
 * The cashier's screen was entered.
 */
package com.netease.epay.sdk.base_pay.biz;

public class EnterCashierTrackEventBiz extends TrackEventBiz {
    @Override
    protected String eventType() {
        return "enterCashier";
    }
}
