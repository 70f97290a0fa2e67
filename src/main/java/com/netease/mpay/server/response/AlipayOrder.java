package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * A channel's pay string for an order: the Alipay order info, or the UnionPay pay info.
 */
public class AlipayOrder {
    public String orderInfo;
    public String payInfo;
    public String ticket;
    /** A web page's link (requestWeb's answer). */
    public String url;

    public static AlipayOrder read(JSONObject json) {
        AlipayOrder order = new AlipayOrder();
        order.orderInfo = json.optString("order_info", null);
        order.payInfo = json.optString("pay_info", null);
        order.ticket = json.optString("ticket", null);
        order.url = json.optString("url", null);
        return order;
    }
}
