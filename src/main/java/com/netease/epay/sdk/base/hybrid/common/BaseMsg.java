package com.netease.epay.sdk.base.hybrid.common;

import org.json.JSONObject;

/**
 * A message from the H5 page to a hybrid handler.
 */
public class BaseMsg {
    public final JSONObject json;

    public BaseMsg(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }
}
