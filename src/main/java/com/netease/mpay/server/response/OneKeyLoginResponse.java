package com.netease.mpay.server.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a one-pass login: the session token of the mobile number's account and
 * its id, and, when several accounts share the number, those accounts to choose from.
 */
public class OneKeyLoginResponse {
    /** One account of the mobile number. */
    public static class Account {
        public final String id;
        public final String name;

        public Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public String sessionToken;
    public String accountId;
    public List<Account> accounts;

    public static OneKeyLoginResponse parse(JSONObject json) {
        OneKeyLoginResponse response = new OneKeyLoginResponse();
        response.sessionToken = json.optString("session_token", null);
        response.accountId = json.optString("account_id", null);
        JSONArray list = json.optJSONArray("accounts");
        if (list != null) {
            response.accounts = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                response.accounts.add(new Account(item.optString("id"), item.optString("name")));
            }
        }
        return response;
    }
}
