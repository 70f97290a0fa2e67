/*
 * An event named by the caller, such as ENTER_PAYTYPE_SWITCH.
 */
package com.netease.epay.sdk.base_pay.biz;

public class OtherTrackEventBiz extends TrackEventBiz {
    private final String eventType;

    public OtherTrackEventBiz(String eventType) {
        this.eventType = eventType;
    }

    @Override
    protected String eventType() {
        return eventType;
    }
}
