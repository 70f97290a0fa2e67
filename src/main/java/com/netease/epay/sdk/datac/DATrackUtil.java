package com.netease.epay.sdk.datac;

import android.content.Context;

import com.netease.epay.sdk.datac.soldier.PacManHelper;

/**
 * Data points of the SDK's user actions, sent to the collector.
 */
public class DATrackUtil {
    private static DataCollectInit config;

    public static void init(Context context, DataCollectInit init) {
        config = init;
    }

    public static void trackSuggestActionOccur(String action, String errorCode, String errorDesc) {
        SdkDataPointWrapper point = new SdkDataPointWrapper(action, errorCode, errorDesc);
        if (config != null && config.debug) {
            point.extra("debug", "true");
        }
        PacManHelper.eat(point.build());
    }
}
