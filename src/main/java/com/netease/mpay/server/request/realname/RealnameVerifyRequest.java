package com.netease.mpay.server.request.realname;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayOrder;

import org.json.JSONObject;

/**
 * The account's real-name verification in a scene (such as a face check): the name, the ID's
 * region and number; the server answers a ticket.
 */
public class RealnameVerifyRequest extends Request {
    public RealnameVerifyRequest(String token, String uid, String userName, String scene, String realname, String idRegion, String idNum) {
        super("/mpay/pay/realname_verify");
        put("token", token);
        put("uid", uid);
        put("user_name", userName);
        put("scene", scene);
        put("realname", realname);
        put("id_region", idRegion);
        put("id_num", idNum);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return AlipayOrder.read(json);
    }
}
