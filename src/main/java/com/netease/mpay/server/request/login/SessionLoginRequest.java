/*
 * Builds a session-login call from the credentials and the login session's timestamp, and lets
 * callers chain an access key and a signature onto the same object. The answer yields uid, session
 * id and login channel. When the optional config object is present, Gson also maps it onto a
 * UserConfig.
 */
package com.netease.mpay.server.request.login;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.netease.mpay.login.LoginSessionHolder;
import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.SessionLoginResponse;
import com.netease.mpay.storage.module.UserConfig;

import org.json.JSONObject;

/**
 * Opens a session for a stored account's token, for the credentials' app, signed over the
 * running session's timestamp. The answer carries the game's settings (UserConfig's fields, in
 * snake case).
 */
public class SessionLoginRequest extends Request {
    public SessionLoginRequest(String appId, String devId, String loginChannel, String token, String clientId,
                               String loginParams, String loginExtra, boolean autoLogin) {
        super("/mpay/uc/session_login");
        put("session_app_id", appId);
        put("device_id", devId);
        put("login_channel", loginChannel);
        put("token", token);
        put("client_id", clientId);
        put("login_params", loginParams);
        put("extra", loginExtra);
        // The boolean goes over the wire as "1" or "0".
        put("auto_login", autoLogin ? "1" : "0");
        // The timestamp is read once here from the LoginSessionHolder singleton, so it is fixed at
        // construction and not re-read by later calls on this object.
        put("timestamp", LoginSessionHolder.getInstance().getTimestamp());
    }

    public SessionLoginRequest withAccessKey(String accessKey) {
        put("access_key", accessKey);
        return this;
    }

    /**
     * Encodes the bytes as lowercase hex, two digits per byte; %02x on a Byte prints negative
     * values unsigned, so {0x0f, (byte) 0xa0} gives "0fa0". An empty array gives an empty sign,
     * and a null array throws NullPointerException in the loop.
     */
    public SessionLoginRequest withSignature(byte[] signature) {
        StringBuilder hex = new StringBuilder();
        for (byte b : signature) {
            hex.append(String.format("%02x", b));
        }
        put("sign", hex.toString());
        return this;
    }

    @Override
    public Object parseResponse(JSONObject json) {
        // Missing uid, session_id or login_channel read as empty strings.
        SessionLoginResponse response = new SessionLoginResponse(json.optString("uid"), json.optString("session_id"), json.optString("login_channel"));
        JSONObject config = json.optJSONObject("config");
        if (config != null) {
            // LOWER_CASE_WITH_UNDERSCORES reads a field named fooBar from the key foo_bar. The
            // org.json object is turned back into text because Gson parses strings, not
            // JSONObject.
            response.config = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(config.toString(), UserConfig.class);
        }
        return response;
    }
}
