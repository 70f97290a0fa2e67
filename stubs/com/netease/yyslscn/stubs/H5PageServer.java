package com.netease.yyslscn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the H5 page servers the web view module loads from (the pages themselves are not
 * rebuilt). A JDK HttpServer on 127.0.0.1, on a free port:
 * - /page/NAME?QUERY: an HTML page naming NAME and QUERY;
 * - /image/WxH.png: a PNG of that size (the notice and save-image pictures);
 * - /whitelist: the channel whitelist JSON, {"channel":{"methodId":[{"domain":"..."}]}}, built from the
 *   entries added with allow().
 */
public class H5PageServer {
    private final HttpServer server;
    private final Map<String, Map<String, JSONArray>> whitelist = new ConcurrentHashMap<>();

    public H5PageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page/", this::page);
        server.createContext("/image/", this::image);
        server.createContext("/whitelist", this::whitelist);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets pages on domain (exact host, or "*.suffix") call methodId of channel. */
    public void allow(String channel, String methodId, String domain) throws JSONException {
        whitelist.computeIfAbsent(channel, c -> new ConcurrentHashMap<>())
                .computeIfAbsent(methodId, m -> new JSONArray())
                .put(new JSONObject().put("domain", domain));
    }

    public void stop() {
        server.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/page/".length());
        String query = exchange.getRequestURI().getQuery();
        String html = "<html><head><title>" + name + "</title></head><body><p>" + name
                + (query == null ? "" : " " + query) + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/image/".length());
        String[] size = name.replace(".png", "").split("x");
        try {
            BufferedImage img = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) {
                    img.setRGB(x, y, (x + y) % 2 == 0 ? Color.ORANGE.getRGB() : Color.BLUE.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } catch (RuntimeException e) {
            send(exchange, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void whitelist(HttpExchange exchange) throws IOException {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Map<String, JSONArray>> channel : whitelist.entrySet()) {
                JSONObject methods = new JSONObject();
                for (Map.Entry<String, JSONArray> method : channel.getValue().entrySet()) {
                    methods.put(method.getKey(), method.getValue());
                }
                json.put(channel.getKey(), methods);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
