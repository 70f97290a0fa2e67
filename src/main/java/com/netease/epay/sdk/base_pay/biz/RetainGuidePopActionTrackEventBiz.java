/*
 * A button of the stay dialog was pressed.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

public class RetainGuidePopActionTrackEventBiz extends TrackEventBiz {
    @Override
    protected String eventType() {
        return "retainGuidePopAction";
    }

    /**
     * The retain type goes as the event value and the pressed button under the key "action", with
     * no bank id.
     */
    public void execute(FragmentActivity activity, String retainType, String action) {
        execute(activity, retainType, null, "action", action);
    }
}
