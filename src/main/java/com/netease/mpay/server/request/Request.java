package com.netease.mpay.server.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the login server: its path, its form fields and how its answer reads.
 */
public abstract class Request {
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String path) {
        this.path = path;
    }

    protected void put(String key, String value) {
        params.put(key, value);
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public abstract Object parseResponse(JSONObject json) throws JSONException;
}
