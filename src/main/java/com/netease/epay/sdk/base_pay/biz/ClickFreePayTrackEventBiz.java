/*
 * The payer paid with password-free pay.
 */
package com.netease.epay.sdk.base_pay.biz;

public class ClickFreePayTrackEventBiz extends TrackEventBiz {
    @Override
    protected String eventType() {
        return "clickFreePay";
    }
}
