package com.netease.epay.sdk.h5c.msg;

import org.json.JSONObject;

/**
 * A pay through another channel (WeChat, UnionPay) with the server's pay token.
 */
public class OtherPayMsg extends H5CBaseMsg {
    public String payToken;

    public OtherPayMsg(JSONObject json) {
        super(json);
        payToken = this.json.optString("payToken");
    }
}
