package com.netease.mpay.server.request.restore;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.restore.RestoreInfoResp;
import com.netease.mpay.storage.module.AccountInfo;

import org.json.JSONObject;

/**
 * Asks what a logged-in account can be restored from: the guest the server keeps for it.
 */
public class RestoreInfoRequest extends Request {
    public RestoreInfoRequest(AccountInfo account) {
        super("/mpay/uc/restore_info");
        put("uid", account == null ? null : account.uid);
        put("token", account == null ? null : account.token);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new RestoreInfoResp(json.optString("kid"), json.optString("guest_uid"));
    }
}
