package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * A message from an H5C page; accountId names the account it is about (empty: the current one).
 */
public class H5CBaseMsg extends BaseMsg {
    public String accountId;

    public H5CBaseMsg(JSONObject json) {
        super(json);
        accountId = this.json.optString("accountId");
    }
}
