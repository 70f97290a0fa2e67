package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * Gives the body of a request when the request is made.
 */
public interface IParamsCallback {
    JSONObject getJsonObject();
}
