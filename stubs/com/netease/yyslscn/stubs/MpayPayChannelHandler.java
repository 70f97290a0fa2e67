/*
 * Stand-in for the mpay pay (billing) server's channel endpoints (not the real service), served
 * by the mpay login server stand-in under /mpay/pay/channel/. For an order of the logged-in
 * account that offers the channel, it makes what the channel's SDK or page is handed: the Alipay
 * order info, the UnionPay pay info, the Douyin app id and order info, the wallet's order, the
 * redirect page and pay-app address pattern of the link pay channels; and
 * takes card payments and e-card deposits (number and password). Nothing is paid here: the orders stay unpaid.
 */
package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MpayPayChannelHandler implements HttpHandler {
    public static final int ERR_CHANNEL = 1502;
    public static final int ERR_CARD = 1503;

    private final Map<String, MpayLoginServer.Account> accounts;
    private final MpayPayHandler pay;

    MpayPayChannelHandler(Map<String, MpayLoginServer.Account> accounts, MpayPayHandler pay) {
        this.accounts = accounts;
        this.pay = pay;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> form = MpayLoginServer.parse(MpayLoginServer.read(exchange.getRequestBody()));
            synchronized (accounts) {
                answer = answer(exchange.getRequestURI().getPath().substring("/mpay/pay/channel/".length()), form,
                        exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        MpayPayHandler.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String channel, Map<String, String> form, String host) throws JSONException {
        MpayLoginServer.Account account = accounts.get(form.get("uid"));
        if (account == null || account.token == null || !account.token.equals(form.get("token"))) {
            return error(MpayPayHandler.ERR_LOGOUT, "login expired");
        }
        MpayPayHandler.Order order = pay.getOrder(form.get("order_id"));
        if (order == null || !order.uid.equals(account.uid)) {
            return error(MpayPayHandler.ERR_NO_ORDER, "no such order");
        }
        if (!order.channels.contains(channel) || order.unavailable.contains(channel)) {
            return error(ERR_CHANNEL, channel + " can not pay this order");
        }
        switch (channel) {
            case "alipay":
                return ok().put("order_info", "app_id=" + form.get("app_id") + "&out_trade_no=" + order.id
                        + "&total_amount=" + order.price + "&subject=" + order.productName);
            case "unionpay":
                return ok().put("pay_info", "tn=" + order.id + "&txnAmt=" + order.price);
            case "douyinpay":
                return ok().put("app_id", "dy-" + form.get("app_id"))
                        .put("order_info", "out_order_no=" + order.id + "&total_amount=" + order.price);
            case "epay":
                return ok().put("epay_order_id", "EP" + order.id).put("epay_account", account.name)
                        .put("biz_type", 801);
            case "mcard":
                return card(order, form);
            case "ecard":
                if (isEmpty(form.get("card_number")) || isEmpty(form.get("card_password"))) {
                    return error(ERR_CARD, "card number and password are needed");
                }
                return ok();
            case "weixinpay":
            case "tenpay":
            case "huabei":
            case "bankcard":
                return ok().put("redirect_url", "http://" + host + "/mpay/pay/web/redirect?order_id=" + order.id + "&channel=" + channel)
                        .put("return_url_pattern", MpayPayHandler.payAppScheme(channel) + "://.*");
            default:
                return error(404, "no such channel: " + channel);
        }
    }

    /** The card's denomination must cover the order; its number and password must be there. */
    private JSONObject card(MpayPayHandler.Order order, Map<String, String> form) throws JSONException {
        String number = form.get("product_name");
        String password = form.get("payload");
        int amount;
        try {
            amount = Integer.parseInt(form.get("amount"));
        } catch (NumberFormatException e) {
            return error(ERR_CARD, "no denomination");
        }
        if (isEmpty(number) || isEmpty(password)) {
            return error(ERR_CARD, "card number and password are needed");
        }
        if (new java.math.BigDecimal(amount).compareTo(new java.math.BigDecimal(order.price)) < 0) {
            return error(ERR_CARD, "the card's denomination is below the order's price");
        }
        return ok();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message);
    }
}
