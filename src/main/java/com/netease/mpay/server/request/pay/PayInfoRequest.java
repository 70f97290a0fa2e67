package com.netease.mpay.server.request.pay;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.DouyinPayInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the Douyin pay info of an order: the app id and the order info DyPay pays.
 */
public class PayInfoRequest extends Request {

    public PayInfoRequest(String appId, String uid, String token, String orderId) {
        super("/mpay/pay/channel/douyinpay");
        put("uid", uid);
        put("token", token);
        put("order_id", orderId);
    }

    @Override
    public Object parseResponse(JSONObject json) throws JSONException {
        DouyinPayInfo info = new DouyinPayInfo();
        info.appId = json.optString("app_id", null);
        info.orderInfo = json.optString("order_info", null);
        return info;
    }
}
