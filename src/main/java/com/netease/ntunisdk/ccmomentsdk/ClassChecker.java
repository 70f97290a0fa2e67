package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONObject;

/**
 * Reads a member of the game's JSON only when it has the expected type; otherwise null.
 */
public class ClassChecker {
    public static JSONObject checkJSONObjectType(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static Integer checkIntegerType(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof Integer ? (Integer) value : null;
    }
}
