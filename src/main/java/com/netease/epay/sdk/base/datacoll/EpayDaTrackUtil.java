/*
 * Data points of the wallet's journeys: a category and page, the element acted on (group, type)
 * and the event, with extra fields.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

public class EpayDaTrackUtil {

    public static void trackEvent(String category, String page, String group, String type, String event, Map<String, String> extras) {
        Map<String, String> all = extras == null ? new HashMap<>() : new HashMap<>(extras);
        all.put("category", category);
        if (group != null) {
            all.put("group", group);
        }
        if (type != null) {
            all.put("type", type);
        }
        DATrackUtil.trackEvent(event, page, category, all);
    }
}
