/*
 * The stay dialog was shown, of the given kind (promotion, normal, count_time).
 */
package com.netease.epay.sdk.base_pay.biz;

public class RetainGuidePopTrackEventBiz extends TrackEventBiz {
    @Override
    protected String eventType() {
        return "retainGuidePop";
    }
}
