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

    /**
     * A user action of a business: what, where, in which part of the page, with its own data.
     */
    public static void trackEvent(String action, String category, String label, Map<String, String> params) {
        SdkDataPointWrapper point = new SdkDataPointWrapper(action, null, null);
        point.extra("category", category);
        point.extra("label", label);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                point.extra(e.getKey(), e.getValue());
            }
        }
        PacManHelper.eat(point.build());
    }

    public static void trackSuggestActionOccur(String action, String errorCode, String errorDesc) {
        SdkDataPointWrapper point = new SdkDataPointWrapper(action, errorCode, errorDesc);
        if (config != null && config.debug) {
            point.extra("debug", "true");
        }
        PacManHelper.eat(point.build());
    }
}
