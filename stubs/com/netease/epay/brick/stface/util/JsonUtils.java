/*
 * Stand-in for the liveness wrapper's JSON helper (the wrapper is not served): put without the
 * checked exception.
 */
package com.netease.epay.brick.stface.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void jsonPut(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
