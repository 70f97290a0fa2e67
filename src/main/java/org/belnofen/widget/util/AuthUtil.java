package org.belnofen.widget.util;

import com.alibaba.fastjson.JSONObject;

public class AuthUtil {

    /**
     * The request's signature: a timestamp (s) and sign = md5(gameId + timestamp). Empty without a gameId, so no
     * request is sent before setUp.
     */
    public static JSONObject getAuthConfig(String gameId) {
        JSONObject auth = new JSONObject();
        if (gameId == null || gameId.isEmpty()) {
            return auth;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        auth.put("timestamp", timestamp);
        auth.put("sign", MD5Util.md5(gameId + timestamp));
        return auth;
    }
}
