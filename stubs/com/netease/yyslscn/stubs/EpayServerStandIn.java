/*
 * Stand-in for the epay wallet server (not rebuilt): a JDK HttpServer on 127.0.0.1 that speaks the
 * SDK's wire format. A request is a form POST to /sdk_api/v1/<endpoint> with
 * sign=md5(msg + secret)&msg=urlencode(base64(json)); the answer is {"msg": base64(json), "sign": md5(msg +
 * secret)}, the secret being md5(sessionId + secret) when the request has a session. Each endpoint
 * computes its answer from the request; GET /img/<w>x<h>.png draws a plain image of that size, GET
 * /face/h5?orderNo=... serves a face order's H5 face page. The session cookie of each endpoint's last
 * request is kept (cookies).
 * Point the SDK here with the system properties epaysdk.testHost (getHost()) and epaysdk.secret.
 */
package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class EpayServerStandIn {
    private final HttpServer server;
    private final String secret;
    /** The secret answers are signed with; the same as the request secret unless a test changes it. */
    public volatile String replySecret;
    /** The demotion rules get_demote_cfg.htm gives (JSON object text). */
    public volatile String demoteConfig = "{}";
    /** The session cookie the last request of each endpoint came with ("" without one). */
    public final Map<String, String> cookies = new ConcurrentHashMap<>();
    /** The remote configs query_sdk_configs.htm gives, by key (JSON objects or arrays). */
    public final Map<String, Object> configs = new HashMap<>();
    /** The pay endpoints. */
    public final EpayPayEndpoints pay = new EpayPayEndpoints();
    /** The face and fingerprint endpoints. */
    public final EpayFaceFingerEndpoints faceFinger = new EpayFaceFingerEndpoints();
    /** The account endpoints: risk, password-free pay, add card. */
    public final EpayWalletEndpoints wallet = new EpayWalletEndpoints(pay, faceFinger);
    /** The password, mobile, risk protection, account switch and free-pay limit endpoints. */
    public final EpayAccountEndpoints account = new EpayAccountEndpoints(pay, wallet);

    public EpayServerStandIn(String secret) throws IOException {
        this.secret = secret;
        this.replySecret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk_api/v1/", this::api);
        server.createContext("/img/", this::image);
        server.createContext("/face/h5", exchange -> {
            String page = faceFinger.facePage(exchange.getRequestURI().getQuery());
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, page == null ? 404 : 200, (page == null ? "刷脸订单不存在" : page).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String endpoint = exchange.getRequestURI().getPath().substring("/sdk_api/v1/".length());
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String msg = form.get("msg");
        JSONObject request;
        try {
            request = new JSONObject(new String(Base64.getDecoder().decode(msg), StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String sessionId = request.optString("sessionId");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        cookies.put(endpoint, cookie == null ? "" : cookie);
        JSONObject answer;
        if (!md5(msg + sessionSecret(secret, sessionId)).equals(form.get("sign"))) {
            answer = fail("010006", "请求签名错误");
        } else if ("device_regist.htm".equals(endpoint)) {
            answer = registerDevice(request);
        } else if ("get_demote_cfg.htm".equals(endpoint)) {
            answer = ok(new JSONObject(demoteConfig));
        } else if ("query_sdk_configs.htm".equals(endpoint)) {
            JSONObject all = new JSONObject();
            synchronized (configs) {
                for (Map.Entry<String, Object> e : configs.entrySet()) {
                    all.put(e.getKey(), e.getValue());
                }
            }
            answer = ok(new JSONObject().put("configs", all));
        } else if ((answer = pay.answer(endpoint, request, getHost())) != null) {
            // answered by the pay endpoints
        } else if ((answer = faceFinger.answer(endpoint, request, getHost())) != null) {
            // answered by the face and fingerprint endpoints
        } else if ((answer = wallet.answer(endpoint, request, getHost())) != null) {
            // answered by the account endpoints
        } else if ((answer = account.answer(endpoint, request, getHost())) != null) {
            // answered by the password, mobile and account switch endpoints
        } else {
            send(exchange, 404, ("no such endpoint: " + endpoint).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String replyMsg = Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject();
        reply.put("msg", replyMsg);
        reply.put("sign", md5(replyMsg + sessionSecret(replySecret, sessionId)));
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A device is known by its uuid and model; its id is derived from both.
     */
    private JSONObject registerDevice(JSONObject request) throws JSONException {
        String uuid = request.optString("uuid");
        JSONObject deviceInfo = request.optJSONObject("deviceInfo");
        String model = deviceInfo == null ? "" : deviceInfo.optString("model");
        if (uuid.isEmpty() || model.isEmpty()) {
            return fail("020001", "设备信息不完整");
        }
        return ok(new JSONObject().put("deviceId", md5(uuid + "|" + model)));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        try {
            String[] size = name.replace(".png", "").split("x");
            send(exchange, 200, png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
        } catch (Exception e) {
            send(exchange, 404, "no image".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        data.put("operationResp", "000000");
        data.put("detailMsg", "成功");
        return data;
    }

    private static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("operationResp", code).put("detailMsg", msg);
    }

    private static String sessionSecret(String secret, String sessionId) {
        return sessionId == null || sessionId.isEmpty() ? secret : md5(sessionId + secret);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "utf-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A grey RGB PNG of the given size. */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width * 3; x++) {
                raw.write(0x99);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
