/*
 * Asks for the account's real name and, when Options.withBalance is set, for its balance too.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.RealnameResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's real-name state (and balance).
 */
public class RealnameRequest extends Request {

    /** What to ask for beyond the state. */
    public static class Options {
        public boolean withBalance;
    }

    /**
     * options must be non-null; appId is not put into the form.
     */
    public RealnameRequest(String appId, String uid, String userId, String token, Options options) {
        super("/mpay/pay/realname");
        put("uid", uid);
        put("user_id", userId);
        put("token", token);
        // The flag is sent as "true" or "false", the text String.valueOf gives for a boolean.
        put("with_balance", String.valueOf(options.withBalance));
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        RealnameResponse response = new RealnameResponse();
        // A missing realname reads as null.
        response.realname = json.optString("realname", null);
        // balance stays null when the answer has none, so callers can tell an absent balance from
        // zero. A non-numeric value throws JSONException, which ServerCaller.send turns into a
        // CODE_NETWORK error.
        response.balance = json.has("balance") ? json.getInt("balance") : null;
        return response;
    }
}
