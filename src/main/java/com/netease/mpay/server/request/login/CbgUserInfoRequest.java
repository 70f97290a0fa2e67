/*
 * Posts device_id, uid and token to the ticket path. It reads the answer with AlipayOrder.read,
 * the same reader that ServerCaller.requestWeb uses for url-and-ticket answers.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayOrder;

import org.json.JSONObject;

/**
 * A ticket for a stored account, asked for with its token.
 */
public class CbgUserInfoRequest extends Request {
    public CbgUserInfoRequest(String devId, String uid, String token) {
        super("/mpay/login/cbg_ticket");
        put("device_id", devId);
        put("uid", uid);
        put("token", token);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return AlipayOrder.read(json);
    }
}
