package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.RealnameResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name state of a logged-in account; what is asked with it depends on the params.
 */
public class RealnameStatusRequest extends Request {

    /** What the request is for: the params' scene. */
    public static class Params {
        final String scene;

        Params(String scene) {
            this.scene = scene;
        }
    }

    public static class RealnameParams extends Params {
        public RealnameParams() {
            super("realname");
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

    public static class RelatedParams extends Params {
        public RelatedParams() {
            super("related_login");
        }
    }

    public RealnameStatusRequest(String appId, String token, String uid, String userName, Params params) {
        super("/mpay/uc/realname_status");
        put("token", token);
        put("uid", uid);
        put("username", userName);
        put("scene", params == null ? null : params.scene);
    }

    private static Boolean optBoolean(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optBoolean(key) : null;
    }

    private static Integer optInt(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optInt(key) : null;
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("realname_info");
        if (data == null) {
            data = new JSONObject();
        }
        RealnameResponse response = new RealnameResponse();
        response.realnameStatus = optBoolean(data, "verified");
        response.realnamePending = optBoolean(data, "pending");
        response.realnameRequired = optBoolean(data, "required");
        response.realnameAge = optInt(data, "age");
        response.realnameMessage = data.optString("message", null);
        response.realnameLevel = optInt(data, "level");
        response.guestFlag = optInt(data, "guest_flag");
        response.accountType = optInt(data, "account_type");
        response.tipMessage = data.optString("tip", null);
        response.balanceFlag = optInt(data, "balance_flag");
        response.balance = optInt(data, "balance");
        return response;
    }
}
