/*
 * Builds a call to the real-name endpoint from the account's token, uid and name, plus a scene
 * string fixed by one of four Params subclasses, and turns the server's JSON into a
 * RealnameResponse. Most optional keys are read only when present, so a missing key leaves its
 * field null rather than false or zero. This lets callers tell "not sent" from a real value. A
 * DepositConfig is built only when the deposit amounts array is present.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.storage.module.DepositConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's real-name state, or its balance, or its related-login state (the params say which).
 */
public class RealnameStatusRequest extends Request {

    /**
     * Params is abstract and its constructor is package-private, so from outside the package the
     * scene can only come from the four subclasses below, each fixing one scene string.
     */
    public abstract static class Params {
        final String scene;

        Params(String scene) {
            this.scene = scene;
        }
    }

    public static class RelatedParams extends Params {
        public RelatedParams() {
            super("related_login");
        }
    }

    public static class ConfirmParams extends Params {
        public ConfirmParams() {
            super("confirm");
        }
    }

    public static class BalanceParams extends Params {
        public BalanceParams() {
            super("balance");
        }
    }

    public static class RealnameParams extends Params {
        public RealnameParams() {
            super("realname");
        }
    }

    public RealnameStatusRequest(String appId, String token, String uid, String userName, Params params) {
        super("/mpay/pay/realname");
        put("token", token);
        put("uid", uid);
        put("user_name", userName);
        // A null params puts a null scene instead of throwing.
        put("scene", params == null ? null : params.scene);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        RealnameResponse response = new RealnameResponse();
        // optString with a null fallback keeps a missing key as null rather than an empty string.
        response.realname = json.optString("realname", null);
        // status is read with optInt, so a missing or non-numeric status reads as 0, unlike the
        // nullable fields around it.
        response.status = json.optInt("status");
        // has() then getBoolean gives a Boolean when the key is present and null when it is
        // absent; a present value that is not a boolean makes getBoolean throw JSONException,
        // which the method declares.
        response.realnameStatus = json.has("verified") ? json.getBoolean("verified") : null;
        response.realnamePending = json.has("pending") ? json.getBoolean("pending") : null;
        response.realnameAge = json.has("age") ? json.getInt("age") : null;
        response.realnameMessage = json.optString("realname_message", null);
        response.realnameRequired = json.has("realname_required") ? json.getBoolean("realname_required") : null;
        response.realnameLevel = json.has("realname_level") ? json.getInt("realname_level") : null;
        response.guestFlag = json.has("guest_flag") ? json.getBoolean("guest_flag") : null;
        response.accountType = json.has("account_type") ? json.getInt("account_type") : null;
        response.tipMessage = json.optString("tip_message", null);
        response.balanceFlag = json.has("balance_flag") ? json.getBoolean("balance_flag") : null;
        response.balance = json.has("balance") ? json.getInt("balance") : null;
        // With "deposit_amounts": [6, 30, 68] the loop fills amounts with {6, 30, 68}; an empty
        // array still builds a config with a zero-length amounts, and getInt throws if an element
        // is not a number.
        JSONArray amounts = json.optJSONArray("deposit_amounts");
        if (amounts != null) {
            response.depositConfig = new DepositConfig();
            response.depositConfig.amounts = new int[amounts.length()];
            for (int i = 0; i < amounts.length(); i++) {
                response.depositConfig.amounts[i] = amounts.getInt(i);
            }
            // ecard_deposit is read only inside this branch and defaults to false when missing.
            response.depositConfig.ecardDepositEnabled = json.optBoolean("ecard_deposit");
        }
        return response;
    }
}
