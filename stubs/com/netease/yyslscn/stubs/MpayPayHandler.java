/*
 * Stand-in for the mpay pay (billing) server's endpoints (not the real service), served by the
 * mpay login server stand-in under /mpay/pay/. It keeps the orders the game's server placed
 * (createOrder), opens them for the checkstand with channels computed from the order (a card
 * channel with the card values covering the price, UnionPay with where its app is downloaded), makes channel orders and deposit orders (kept
 * as orders), gives the game's deposit settings with a balance, and answers payment states and an
 * account's real-name state (as a test set it), pay contracts an account signs, and web pay logins and notes. Every call but the
 * web ones must carry the token the login stand-in issued to the account. No payment is ever made here: a payment state is
 * "unpaid" unless code among the tests marked the order paid.
 */
package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MpayPayHandler implements HttpHandler {
    public static final int ERR_LOGOUT = MpayLoginServer.ERR_LOGOUT;
    public static final int ERR_NO_ORDER = 1501;
    public static final int ERR_QR_EXPIRED = 1307;

    /** An order the game's server placed for an account. */
    public static class Order {
        public final String id;
        public final String sessionToken;
        public final String uid;
        public final String productName;
        public final String price;
        /** The channel ids the order may be paid through, in the checkstand's order. */
        public final List<String> channels = new ArrayList<>();
        /** Channels offered but not usable for this order (shown disabled). */
        public final Set<String> unavailable = new HashSet<>();
        /** Channels that pay only from a deposited balance. */
        public final Set<String> depositChannels = new HashSet<>();
        public String lastPayChannel;
        public boolean alipayOneStep;
        public boolean tiktokFlow;

        Order(String id, String sessionToken, String uid, String productName, String price) {
            this.id = id;
            this.sessionToken = sessionToken;
            this.uid = uid;
            this.productName = productName;
            this.price = price;
        }
    }

    /** The game's deposit settings: the amounts offered (points), and the channels a deposit is paid through. */
    static final int[] DEPOSIT_AMOUNTS = {30, 60, 98, 198, 328, 648};
    static final String[] DEPOSIT_CHANNELS = {"alipay", "weixinpay", "mcard"};
    /** The face values of the pay cards sold. */
    static final int[] CARD_VALUES = {10, 30, 50, 100};

    private final Map<String, MpayLoginServer.Account> accounts;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Balances (points) by uid: only test code sets them. */
    final Map<String, Integer> balances = new HashMap<>();
    /** Real-name states by uid (verified, age): only test code sets them. */
    private final Map<String, Object[]> realnames = new HashMap<>();
    /** Orders paid: only test code adds to this. */
    final Set<String> paidOrders = new HashSet<>();
    private final List<String> calls = new ArrayList<>();
    /** Pay contracts signed, by uid: their ids. */
    private final Map<String, List<Integer>> signs = new HashMap<>();
    /** Orders noted as paid on the web: order id, product id, pay type, extra. */
    private final List<String[]> webPays = new ArrayList<>();
    private int nextSign = 1;
    private int nextOrder = 1;
    private String host;

    MpayPayHandler(Map<String, MpayLoginServer.Account> accounts) {
        this.accounts = accounts;
    }

    public synchronized Order createOrder(String uid, String productName, String price, String... channels) {
        Order order = new Order("order" + nextOrder, "session" + nextOrder, uid, productName, price);
        nextOrder++;
        for (String channel : channels) {
            order.channels.add(channel);
        }
        orders.put(order.id, order);
        return order;
    }

    public synchronized void setRealname(String uid, boolean verified, int age) {
        realnames.put(uid, new Object[]{verified, age});
    }

    /** The order by its id (the channel endpoints). */
    synchronized Order getOrder(String id) {
        return orders.get(id);
    }

    /** The web pays noted so far: order id, product id, pay type, extra. */
    public synchronized List<String[]> getWebPays() {
        return new ArrayList<>(webPays);
    }

    /** The paths called so far, in order. */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/mpay/pay/qrimage")) {
            qrImage(exchange);
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/mpay/pay/web/ecard")) {
            ecardPage(exchange);
            return;
        }
        if (exchange.getRequestURI().getPath().equals("/mpay/pay/web/redirect")) {
            redirectPage(exchange);
            return;
        }
        host = exchange.getRequestHeaders().getFirst("Host");
        JSONObject answer;
        try {
            Map<String, String> form = MpayLoginServer.parse(MpayLoginServer.read(exchange.getRequestBody()));
            synchronized (accounts) {
                synchronized (this) {
                    calls.add(exchange.getRequestURI().getPath());
                    JSONObject qrState = qrCodeState(exchange.getRequestURI().getPath(), form);
                    answer = qrState != null ? qrState : answer(exchange.getRequestURI().getPath(), form);
                }
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the call with the body, of the given type and status. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        // A QR order's state is asked for by its id alone.
        if (path.equals("/mpay/pay/qrcode_status")) {
            return qrCodeStatus(form);
        }
        if (path.equals("/mpay/pay/order_init")) {
            return orderInit(form);
        }
        if (path.startsWith("/mpay/pay/web/")) {
            return web(path, form);
        }
        if (path.startsWith("/mpay/pay/sign/")) {
            return sign(path, form);
        }
        // The QR pay page's code for an order, asked for by the order's id.
        if (path.equals("/mpay/pay/prepare") || path.equals("/mpay/pay/web_order")) {
            return qrOrder(path, form);
        }
        MpayLoginServer.Account account = accounts.get(form.get("uid"));
        if (account == null || account.token == null || !account.token.equals(form.get("token"))) {
            return error(ERR_LOGOUT, "login expired");
        }
        if (path.equals("/mpay/pay/deposit_order")) {
            return depositOrder(account, form);
        }
        if (path.equals("/mpay/pay/realname")) {
            Integer balance = balances.get(account.uid);
            JSONObject answer = ok().put("realname", "set").put("status", 1).put("balance", balance == null ? 0 : balance);
            if ("balance".equals(form.get("scene"))) {
                answer.put("deposit_amounts", new JSONArray(DEPOSIT_AMOUNTS)).put("ecard_deposit", true);
            }
            Object[] realname = realnames.get(account.uid);
            if (realname != null) {
                answer.put("verified", realname[0]).put("age", realname[1]).put("pending", false);
            }
            return answer;
        }
        // A verification with a name and a well-formed ID number sets the real-name state.
        if (path.equals("/mpay/pay/realname_verify")) {
            int age = MpayUserCenterHandler.idAge(form.get("id_num"));
            if (age < 0 || form.get("realname") == null || form.get("realname").isEmpty()) {
                return error(MpayLoginServer.ERR_BAD_REQUEST, "name or ID number not verified");
            }
            realnames.put(account.uid, new Object[]{true, age});
            return ok().put("ticket", "realname-" + account.uid + "-" + form.get("scene"));
        }
        if (path.equals("/mpay/pay/sign_pay")) {
            // No agreement is ever signed here.
            return ok().put("uid", account.uid).put("signed", false);
        }
        Order order = orders.get(form.get("order_id"));
        if (order == null || !order.uid.equals(account.uid)) {
            return error(ERR_NO_ORDER, "no such order");
        }
        switch (path) {
            case "/mpay/pay/methods":
            case "/mpay/pay/env":
            case "/mpay/pay/confirm":
            case "/mpay/pay/check":
                return state(order);
            case "/mpay/pay/channel_order":
                return ok().put("success", true).put("channel_order_no", "ch-" + order.id);
            case "/mpay/pay/allowed":
                return ok().put("allowed", !order.unavailable.contains("ecard"));
            case "/mpay/pay/balance":
                return ok().put("balance", balances.containsKey(account.uid) ? balances.get(account.uid) : 0);
            case "/mpay/pay/detail":
                return ok().put("product_name", order.productName).put("price", order.price);
            case "/mpay/pay/region":
                return ok().put("region", form.get("region"));
            case "/mpay/pay/qrcode":
                return ok().put("url", "http://" + host + "/mpay/pay/qrimage?order_id=" + order.id + "&channel=" + form.get("channel"));
            case "/mpay/pay/simple":
                if (!order.channels.contains("alipay") || order.unavailable.contains("alipay")) {
                    return error(MpayPayChannelHandler.ERR_CHANNEL, "alipay can not pay this order");
                }
                return ok().put("order_info", "app_id=" + form.get("app_id") + "&out_trade_no=" + order.id
                        + "&total_amount=" + order.price + "&subject=" + order.productName);
            case "/mpay/pay/package":
                return ok().put("pay_params", new JSONObject().put("order_id", order.id).put("price", order.price)
                        .put("package", form.get("package_name")).toString());
            default:
                return error(404, "no such endpoint: " + path);
        }
    }

    /** A web login checks the account's name and password; a web pay is noted, the order stays unpaid. */
    private JSONObject web(String path, Map<String, String> form) throws JSONException {
        if (path.equals("/mpay/pay/web/login")) {
            for (MpayLoginServer.Account account : accounts.values()) {
                if (account.name.equals(form.get("account")) && account.password.equals(form.get("password"))) {
                    return ok().put("uid", account.uid);
                }
            }
            return error(MpayLoginServer.ERR_WRONG_SECRET, "wrong account or password");
        }
        Order order = orders.get(form.get("order_id"));
        if (!path.equals("/mpay/pay/web/pay") || order == null) {
            return error(ERR_NO_ORDER, "no such order");
        }
        webPays.add(new String[]{order.id, form.get("product_id"), form.get("pay_type"), form.get("extra")});
        return state(order);
    }

    /** Pay contracts of the account whose token is sent: the ways to sign, signing one, the list. */
    private JSONObject sign(String path, Map<String, String> form) throws JSONException {
        MpayLoginServer.Account account = null;
        for (MpayLoginServer.Account candidate : accounts.values()) {
            if (candidate.token != null && candidate.token.equals(form.get("token"))) {
                account = candidate;
            }
        }
        if (account == null || form.containsKey("uid") && !account.uid.equals(form.get("uid"))) {
            return error(ERR_LOGOUT, "login expired");
        }
        List<Integer> signed = signs.computeIfAbsent(account.uid, uid -> new ArrayList<>());
        switch (path) {
            case "/mpay/pay/sign/methods":
                return ok().put("methods", new JSONArray().put("alipay"));
            case "/mpay/pay/sign/submit":
                String signToken = form.get("sign_token");
                if (signToken == null || signToken.isEmpty()) {
                    return error(MpayLoginServer.ERR_BAD_REQUEST, "no sign token");
                }
                signed.add(nextSign++);
                return ok();
            case "/mpay/pay/sign/info":
                JSONArray items = new JSONArray();
                for (Integer id : signed) {
                    items.put(new JSONObject().put("id", id));
                }
                return ok().put("items", items);
            default:
                return error(404, "no such endpoint: " + path);
        }
    }

    /** A plain picture standing for the QR code of the link's order and channel (no real code). */
    private void qrImage(HttpExchange exchange) throws IOException {
        String text = String.valueOf(exchange.getRequestURI().getQuery());
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(21, 21, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int bits = text.hashCode();
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                image.setRGB(x, y, ((bits >>> ((x * 21 + y) % 32)) & 1) == 0 ? 0xffffff : 0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The order of the session, with its channels: each pays the order's price. */
    private JSONObject orderInit(Map<String, String> form) throws JSONException {
        Order order = null;
        for (Order candidate : orders.values()) {
            if (candidate.sessionToken.equals(form.get("session_token")) && candidate.uid.equals(form.get("uid"))) {
                order = candidate;
            }
        }
        if (order == null) {
            return error(ERR_NO_ORDER, "no such order");
        }
        JSONArray channels = new JSONArray();
        for (String id : order.channels) {
            boolean available = !order.unavailable.contains(id);
            JSONObject channel = new JSONObject().put("id", id).put("name", id).put("amount", order.price)
                    .put("available", available).put("deposit", order.depositChannels.contains(id))
                    .put("one_step_pay", order.alipayOneStep && id.equals("alipay"));
            if (!available) {
                channel.put("error_message", id + " can not pay this order");
            }
            if (id.equals("mcard")) {
                channel.put("denominations", cardValues(order.price));
            }
            if (id.equals("unionpay")) {
                channel.put("config", new JSONObject().put("download_url", "http://" + host + "/mpay/pay/unionpay.apk")
                        .put("download_tip", "Install UnionPay?"));
            }
            channels.put(channel);
        }
        JSONObject init = new JSONObject().put("product_name", order.productName).put("amount", order.price)
                .put("channels", channels).put("default_channel", order.channels.isEmpty() ? "" : order.channels.get(0))
                .put("alipay_one_step", order.alipayOneStep).put("tiktok_flow", order.tiktokFlow)
                .put("max_visible_count", order.channels.size());
        if (order.lastPayChannel != null) {
            init.put("last_pay_channel", order.lastPayChannel);
        }
        return ok().put("order", init);
    }

    /** The card face values that cover the price. */
    private static JSONArray cardValues(String price) {
        JSONArray values = new JSONArray();
        for (int value : CARD_VALUES) {
            if (new BigDecimal(value).compareTo(new BigDecimal(price)) >= 0) {
                values.put(value);
            }
        }
        return values;
    }

    /** The QR page's order (the open id) and its state: 2 (paid) or 0 (waiting); paid, its pay info. */
    private JSONObject qrCodeStatus(Map<String, String> form) throws JSONException {
        Order order = orders.get(form.get("open_id"));
        if (order == null) {
            return error(ERR_NO_ORDER, "no such order");
        }
        JSONObject answer = ok().put("order_id", order.id).put("status", paidOrders.contains(order.id) ? 2 : 0);
        if (paidOrders.contains(order.id)) {
            answer.put("pay_info", new JSONObject().put("order_id", order.id).put("price", order.price).toString());
        }
        return answer;
    }

    private JSONObject depositOrder(MpayLoginServer.Account account, Map<String, String> form) throws JSONException {
        String price = form.get("price");
        try {
            if (price == null || new BigDecimal(price).signum() <= 0) {
                return error(ERR_NO_ORDER, "bad price");
            }
        } catch (NumberFormatException e) {
            return error(ERR_NO_ORDER, "bad price");
        }
        // Kept like the game's orders, so the channel endpoints know it.
        Order order = new Order("deposit" + nextOrder, "session" + nextOrder++, account.uid, "deposit", price);
        orders.put(order.id, order);
        JSONArray channels = new JSONArray();
        for (String channel : DEPOSIT_CHANNELS) {
            order.channels.add(channel);
            channels.put(new JSONObject().put("id", channel).put("name", channel).put("amount", price));
        }
        Integer balance = balances.get(account.uid);
        return ok().put("order_id", order.id).put("price", price).put("channels", channels).put("default_channel", "alipay")
                .put("balance", balance == null ? 0 : balance);
    }

    /**
     * The e-card pay page: GET shows the account's order with fields for the card, whose
     * script sends them to .../pay and then closes the window through the app's "mpay" bridge; the
     * POST takes the card for the order (nothing is paid).
     */
    private void ecardPage(HttpExchange exchange) throws IOException {
        boolean post = exchange.getRequestURI().getPath().endsWith("/pay");
        Map<String, String> form = MpayLoginServer.parse(post ? MpayLoginServer.read(exchange.getRequestBody())
                : String.valueOf(exchange.getRequestURI().getRawQuery()));
        Order order;
        synchronized (this) {
            calls.add(exchange.getRequestURI().getPath());
            order = orders.get(form.get("order_id"));
        }
        String body;
        int status = 200;
        if (order == null || !order.uid.equals(form.get("designated_uid"))) {
            status = 404;
            body = post ? "{\"code\":" + ERR_NO_ORDER + ",\"msg\":\"no such order\"}" : "<html><body>no such order</body></html>";
        } else if (post) {
            boolean card = form.get("card_number") != null && !form.get("card_number").isEmpty()
                    && form.get("card_password") != null && !form.get("card_password").isEmpty();
            body = card ? "{\"code\":0}" : "{\"code\":" + MpayPayChannelHandler.ERR_CARD + ",\"msg\":\"card number and password are needed\"}";
        } else {
            body = "<html><head><title>" + order.productName + " " + order.price + "</title></head><body>"
                    + "<form id=\"ecard\"><input name=\"card_number\"/><input name=\"card_password\" type=\"password\"/>"
                    + "<input type=\"hidden\" name=\"order_id\" value=\"" + order.id + "\"/>"
                    + "<input type=\"hidden\" name=\"designated_uid\" value=\"" + order.uid + "\"/></form>"
                    + "<button onclick=\"fetch('ecard/pay',{method:'POST',body:new URLSearchParams(new FormData("
                    + "document.getElementById('ecard')))}).then(function(){mpay.closeWindow();})\">pay</button>"
                    + "</body></html>";
        }
        send(exchange, status, post ? "application/json" : "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The pay app a link pay channel's page goes on to, by the address scheme it opens. */
    static String payAppScheme(String channel) {
        switch (channel) {
            case "weixinpay":
                return "weixin";
            case "tenpay":
                return "mqqapi";
            case "huabei":
                return "alipays";
            default:
                return "upwrp";
        }
    }

    /** A link pay channel's page for an order: it sends the browser on to the pay app's address. */
    private void redirectPage(HttpExchange exchange) throws IOException {
        Map<String, String> form = MpayLoginServer.parse(String.valueOf(exchange.getRequestURI().getRawQuery()));
        Order order;
        synchronized (this) {
            calls.add(exchange.getRequestURI().getPath());
            order = orders.get(form.get("order_id"));
        }
        String body = order == null ? "<html><body>no such order</body></html>"
                : "<html><body><script>location.replace('" + payAppScheme(String.valueOf(form.get("channel")))
                + "://pay?order_id=" + order.id + "&amount=" + order.price + "');</script></body></html>";
        send(exchange, order == null ? 404 : 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** QR codes scanned (1), failed (3) or expired (-1), by order: only test code sets them (the phone and the clock). */
    final Map<String, Integer> qrStates = new HashMap<>();

    /**
     * A QR order the phone scanned or failed, or whose code expired; null for the others,
     * whose state qrcode_status answers.
     */
    private JSONObject qrCodeState(String path, Map<String, String> form) throws JSONException {
        Integer state = path.equals("/mpay/pay/qrcode_status") && !paidOrders.contains(form.get("open_id"))
                ? qrStates.get(form.get("open_id")) : null;
        if (state == null) {
            return null;
        }
        if (state < 0) {
            return error(ERR_QR_EXPIRED, "the QR code has expired");
        }
        return ok().put("order_id", form.get("open_id")).put("status", state);
    }

    /**
     * The QR pay page's order for a channel the order offers: prepare names the app that
     * scans it and the order's icon; web_order gives the link of the code's picture.
     */
    private JSONObject qrOrder(String path, Map<String, String> form) throws JSONException {
        Order order = orders.get(form.get("order_id"));
        String channel = form.get("channel");
        if (order == null) {
            return error(ERR_NO_ORDER, "no such order");
        }
        if (!order.channels.contains(channel) || order.unavailable.contains(channel)) {
            return error(MpayPayChannelHandler.ERR_CHANNEL, channel + " can not pay this order");
        }
        String image = "http://" + host + "/mpay/pay/qrimage?order_id=" + order.id + "&channel=" + channel;
        if (path.equals("/mpay/pay/web_order")) {
            return ok().put("url", image);
        }
        String app = channel.startsWith("weixin") ? "WeChat" : channel.startsWith("alipay") ? "Alipay"
                : channel.startsWith("douyin") ? "Douyin" : channel;
        return ok().put("order_id", order.id).put("scan_app_name", app).put("icon_url", image + "&icon=1");
    }

    private JSONObject state(Order order) throws JSONException {
        if (paidOrders.contains(order.id)) {
            return ok().put("status", "success");
        }
        return ok().put("status", "unpaid").put("error_message", "the order is not paid");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message);
    }
}
