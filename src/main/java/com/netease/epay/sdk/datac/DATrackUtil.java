package com.netease.epay.sdk.datac;

import android.content.Context;

import java.util.Map;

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

    /**
     * A user action on a screen (page, module), with extra fields.
     */
    public static void trackEvent(String action, String page, String module, Map<String, String> extras) {
        SdkDataPointWrapper point = new SdkDataPointWrapper(action, null, null);
        point.extra("page", page);
        point.extra("module", module);
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                point.extra(e.getKey(), e.getValue());
            }
        }
        PacManHelper.eat(point.build());
    }
}
