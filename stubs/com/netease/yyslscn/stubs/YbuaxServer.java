/*
 * Stand-in for the emulator detection's report service (HttpTools' server, not rebuilt): JDK HttpServer on
 * 127.0.0.1, port 0. Each client gets a session in the cookie unisec_sessionId.
 *   POST /report   a JSON report: {"code":0,"session":..,"received":<the report>}; not JSON: 400.
 *   GET  /query    {"code":0,"session":..,"reports":<reports of this session>}.
 *   other paths    404.
 * busyFor(n): the next n requests answer 503 (the service is busy), as a loaded server does.
 */
package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class YbuaxServer {
    private static final String COOKIE = "unisec_sessionId";

    private final Map<String, AtomicInteger> reports = new ConcurrentHashMap<>();
    private final AtomicInteger busy = new AtomicInteger();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public YbuaxServer start() throws IOException {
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

    public void busyFor(int count) {
        busy.set(count);
    }

    public int requestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        byte[] body = readAll(exchange.getRequestBody());
        if (busy.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            send(exchange, 503, "{\"code\":503}");
            return;
        }
        String session = sessionOf(exchange);
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        }
        AtomicInteger count = reports.computeIfAbsent(session, k -> new AtomicInteger());
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject answer = new JSONObject().put("code", 0).put("session", session);
            if ("/report".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                JSONObject report;
                try {
                    report = new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    send(exchange, 400, "{\"code\":400}");
                    return;
                }
                count.incrementAndGet();
                send(exchange, 200, answer.put("received", report).toString());
            } else if ("/query".equals(path) && "GET".equals(exchange.getRequestMethod())) {
                send(exchange, 200, answer.put("reports", count.get()).toString());
            } else {
                send(exchange, 404, "{\"code\":404}");
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static String sessionOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && COOKIE.equals(kv[0])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
