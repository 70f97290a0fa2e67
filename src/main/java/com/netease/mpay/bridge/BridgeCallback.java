package com.netease.mpay.bridge;

import org.json.JSONObject;

/**
 * Hears how a call through the host program ended.
 */
public interface BridgeCallback {
    void onSuccess(JSONObject data);

    void onFailed(int mpayErrorCode, String message, JSONObject data);
}
