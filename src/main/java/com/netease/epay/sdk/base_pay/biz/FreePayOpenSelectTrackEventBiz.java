/*
 * The payer chose (or left) opening password-free pay while paying.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

public class FreePayOpenSelectTrackEventBiz extends TrackEventBiz {
    @Override
    protected String eventType() {
        return "freePayOpenSelect";
    }

    public void execute(FragmentActivity activity, String scene, boolean selected) {
        execute(activity, scene, null, "selected", String.valueOf(selected));
    }
}
