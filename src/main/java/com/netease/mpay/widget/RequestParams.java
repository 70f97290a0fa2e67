package com.netease.mpay.widget;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields a request sends.
 */
public class RequestParams {
    public final Map<String, String> values = new LinkedHashMap<>();

    /** A report sent as it is. */
    public static RequestParams create(String report) {
        RequestParams params = new RequestParams();
        params.values.put("report", report);
        return params;
    }
}
