/*
 * Fetches the logged-in account's user-center entries and builds a LoginResponse with a fresh
 * EntryList and StateRecord. Each entry becomes an EntryItem, and the ids of entries flagged new
 * are also put in the state's newEntries, so both lists use the same ids.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.EntryList;
import com.netease.mpay.storage.module.StateRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user center of a logged-in account: its entries and which of them are new.
 */
public class UserInfoRequest extends Request {
    public UserInfoRequest(String appId, String uid, String token) {
        super("/mpay/uc/user_info");
        put("uid", uid);
        put("token", token);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        LoginResponse response = new LoginResponse();
        response.entries = new EntryList();
        response.state = new StateRecord();
        JSONArray entries = json.optJSONArray("entries");
        // A missing entries array leaves both lists empty.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // icon and url fall back to null, while id and name fall back to empty strings.
            response.entries.items.add(new EntryList.EntryItem(entry.optString("id"), entry.optString("name"),
                    entry.optString("icon", null), entry.optString("url", null)));
            // optBoolean reads a missing new flag as false, so only entries explicitly flagged are
            // added.
            if (entry.optBoolean("new")) {
                response.state.newEntries.add(entry.optString("id"));
            }
        }
        return response;
    }
}
