/*
 * Builds the account lookup call, where the key names the field to search and the value is what to
 * match. appId is not put here, because ServerCaller adds app_id to every form.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.server.response.AccountQueryResponse;

import org.json.JSONObject;

/**
 * Looks up the account one key (user name, mobile or uid) names.
 */
public class AccountQueryRequest extends Request {
    public AccountQueryRequest(String appId, String key, String value) {
        super("/mpay/uc/account_query");
        put("key", key);
        put("value", value);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        // With no "user" object in the answer, the response carries a null id and a null name
        // instead of failing.
        return user == null ? new AccountQueryResponse(null, null)
                : new AccountQueryResponse(user.optString("id"), user.optString("display_name"));
    }
}
