/*
 * Stand-in for the H5 cashier and its order service (billing pages, not rebuilt): JDK HttpServer on 127.0.0.1, port 0.
 *   GET /cashier?transid=..  the cashier page: one button per pay type; each calls the app's bridge
 *                            UniPayBridge.pay(json) with pay_type, pay_url and callback_url (the json is in data-pay).
 *   GET /pay/h5?transid=..   the H5 pay page, which goes on to the callback url.
 *   GET /result?transid=..   {"transid":..,"status":"unpaid"}: this stand-in never takes a payment; only a test
 *                            (overriding isPaid) may answer "paid".
 */
package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class H5CashierServer {
    private static final String[] PAY_TYPES = {"h5", "epay", "weixin", "alipay", "tenpay"};

    private HttpServer server;

    public H5CashierServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Whether the order was paid: never, for this stand-in. */
    protected boolean isPaid(String transid) {
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String transid = query.get("transid");
        String path = uri.getPath();
        if (transid == null || transid.isEmpty()) {
            send(exchange, 400, "text/plain", "transid missing");
        } else if ("/cashier".equals(path)) {
            send(exchange, 200, "text/html", cashierPage(transid));
        } else if ("/pay/h5".equals(path)) {
            String back = url("/result?transid=" + encode(transid));
            send(exchange, 200, "text/html", "<html><body><p>Order " + html(transid) + "</p><a href=\""
                    + html(back) + "\">Pay</a></body></html>");
        } else if ("/result".equals(path)) {
            JSONObject result = new JSONObject();
            try {
                result.put("transid", transid);
                result.put("status", isPaid(transid) ? "paid" : "unpaid");
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(exchange, 200, "application/json", result.toString());
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private String cashierPage(String transid) throws IOException {
        StringBuilder page = new StringBuilder("<html><body><h3>Order ").append(html(transid)).append("</h3>");
        for (String type : PAY_TYPES) {
            JSONObject pay = new JSONObject();
            try {
                pay.put("pay_type", type);
                pay.put("pay_url", payUrl(type, transid));
                pay.put("callback_url", url("/result?transid=" + encode(transid)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            page.append("<button data-pay='").append(html(pay.toString()))
                    .append("' onclick='UniPayBridge.pay(this.dataset.pay)'>").append(type).append("</button>");
        }
        return page.append("<button onclick='UniPayBridge.close()'>close</button></body></html>").toString();
    }

    private String payUrl(String type, String transid) {
        switch (type) {
            case "weixin":
                return "weixin://wap/pay?prepayid=" + encode(transid);
            case "alipay":
                return "alipays://platformapi/startapp?order=" + encode(transid);
            case "tenpay":
                return "mqqapi://forward/url?order=" + encode(transid);
            default:
                return url("/pay/h5?transid=" + encode(transid) + "&type=" + type);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String encode(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
                .replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
