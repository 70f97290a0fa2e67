package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * Tag of a request: the url name and the parameters it was sent with.
 */
public class EpayNetRequest {
    public final String url;
    public final JSONObject reqParams;

    public EpayNetRequest(String url, JSONObject reqParams) {
        this.url = url;
        this.reqParams = reqParams;
    }

    @Override
    public String toString() {
        return url;
    }
}
