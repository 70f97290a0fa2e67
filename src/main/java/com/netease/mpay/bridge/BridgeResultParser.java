package com.netease.mpay.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads what a cloud-game host program answers for a payment: a JSON object whose "result" is
 * the channel's own result text, "key={value};key={value}" as the Alipay SDK writes it.
 */
public class BridgeResultParser {
    private final String result;

    private BridgeResultParser(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public static BridgeResultParser parsePayResult(String text) {
        try {
            return new BridgeResultParser(new JSONObject(text).optString("result", null));
        } catch (JSONException | NullPointerException e) {
            return new BridgeResultParser(null);
        }
    }

    /**
     * The "key={value}" pairs of a result text; null for no text.
     */
    public static Map<String, String> toMap(String text) {
        if (text == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1).trim();
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                map.put(pair.substring(0, eq).trim(), value);
            }
        }
        return map;
    }
}
