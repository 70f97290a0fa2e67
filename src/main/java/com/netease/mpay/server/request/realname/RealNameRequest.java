package com.netease.mpay.server.request.realname;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.AlipayOrder;

import org.json.JSONObject;

/**
 * The real name and ID number the user gives, for this device; the server answers a ticket.
 */
public class RealNameRequest extends Request {
    public RealNameRequest(String devId, String name, String idNumber) {
        super("/mpay/uc/realname");
        put("device_id", devId);
        put("realname", name);
        put("id_num", idNumber);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return AlipayOrder.read(json);
    }
}
