package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.ServerSyncResponse;

import org.json.JSONObject;

/**
 * Brings the server's login and the game's in line: the token the game keeps and the one the
 * caller holds; with forceRefresh the server issues a new token.
 */
public class ServerSyncRequest extends Request {
    public ServerSyncRequest(String loginToken, String sessionToken, String gatewayId, boolean forceRefresh) {
        super("/mpay/uc/server_sync");
        put("login_token", loginToken);
        put("session_token", sessionToken);
        put("force_refresh", forceRefresh ? "1" : "0");
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new ServerSyncResponse(json.optString("uid"), json.optString("token"), json.optBoolean("synced"));
    }
}
