/*
 * Opens a pay session's order for a server id and session token, and hands the nested order object
 * to OrderInit.parse.
 */
package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.OrderInit;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the order of a pay session for the checkstand.
 */
public class OrderInitRequest extends Request {

    public OrderInitRequest(String appId, String serverId, String uid, String sessionToken, boolean retry, Boolean tablet) {
        super("/mpay/pay/order_init");
        put("server_id", serverId);
        put("uid", uid);
        put("session_token", sessionToken);
        // retry and tablet are sent as "true" or "false"; a null tablet goes as the text "null".
        put("retry", String.valueOf(retry));
        put("tablet", String.valueOf(tablet));
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when order is missing or not an object, so such an
        // answer fails instead of yielding an empty order.
        return OrderInit.parse(json.getJSONObject("order"));
    }
}
