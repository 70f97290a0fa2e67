/*
 * Carries two launch facts for an activity on top of another IntentData's bundle: whether the call
 * came through the API, and which ActivityTarget to open. toBundle starts from the wrapped data's
 * bundle and adds these two keys, and the Intent constructor reads them back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger;

public class ActivityIntentData extends IntentData {

    public boolean fromApi;
    public ActivityLauncher.ActivityTarget activityType;

    private IntentData baseData;

    public ActivityIntentData(CommonData data, boolean fromApi, ActivityLauncher.ActivityTarget activityType, IntentData baseData) {
        super(data);
        this.fromApi = fromApi;
        this.activityType = activityType;
        this.baseData = baseData;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        IntentData.putBoolean(bundle, IntentKey.FROM_API, fromApi);
        // Stored by ordinal, so reordering ActivityTarget changes which target an already stored
        // value means.
        IntentData.putInt(bundle, IntentKey.REAL_ACTIVITY_CLASS, activityType.ordinal());
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = baseData.toBundle();
        writeToBundle(bundle);
        return bundle;
    }

    public ActivityIntentData(Intent intent) {
        super(intent);

        fromApi = IntentData.getBoolean(intent, IntentKey.FROM_API);
        try {
            activityType = ActivityLauncher.ActivityTarget.values()[IntentData.getInt(intent, IntentKey.REAL_ACTIVITY_CLASS)];
        } catch (Exception e) {
            // An out-of-range index lands here, and the target falls back to LoginActivity.
            Logger.logException(e);
            activityType = ActivityLauncher.ActivityTarget.LoginActivity;
        }
    }
}
