package com.netease.mpay.server.request;

import com.netease.mpay.server.response.QrCodePayStatusResp;

import org.json.JSONObject;

/**
 * The pay state of the order the open id names (the QR page's order), for the app it came from;
 * the token is the order id the last answer gave, none at first.
 */
public class RealNameQueryRequest extends Request {
    public RealNameQueryRequest(String appId, String openId, String remoteAppId, String token) {
        super("/mpay/pay/qrcode_status");
        put("open_id", openId);
        put("remote_app_id", remoteAppId);
        put("token", token);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        QrCodePayStatusResp response = new QrCodePayStatusResp();
        response.orderId = json.optString("order_id", null);
        response.status = json.optInt("status");
        response.payInfo = json.optString("pay_info", null);
        return response;
    }
}
