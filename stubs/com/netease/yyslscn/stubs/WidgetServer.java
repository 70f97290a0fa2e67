/*
 * Stand-in for the widget server (not rebuilt): a JDK HttpServer on 127.0.0.1 that answers the widget SDK's POSTs
 * {domain}/widget/view, /widget/click and /widget/list, and serves the images it puts into its views. Every answer
 * is computed from the request: its signature is checked (sign = md5(gameId + timestamp)), a view is designed for
 * the role, app and size asked for, a click is acknowledged with what it carried, the list holds the apps
 * registered with addApp for the size asked for.
 */
package com.netease.yyslscn.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class WidgetServer {
    private final HttpServer server;
    private final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, List<String>> apps = new HashMap<>();
    private volatile boolean failing;
    private volatile boolean hideWritten = true;
    private volatile boolean imagesFailing;

    private WidgetServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/widget/view", ex -> post(ex, "view"));
        server.createContext("/widget/click", ex -> post(ex, "click"));
        server.createContext("/widget/list", ex -> post(ex, "list"));
        server.createContext("/widget/image", this::image);
        server.createContext("/widget/gif", this::gif);
        server.start();
    }

    public static WidgetServer start() throws IOException {
        return new WidgetServer();
    }

    /** The domain the game hands to setUp. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While failing, every POST is answered with HTTP 500 (the server is down). */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** While failing, the images (not the GIFs) are answered with HTTP 500: their download fails. */
    public void setImagesFailing(boolean imagesFailing) {
        this.imagesFailing = imagesFailing;
    }

    /** Whether the elements carry the optional "hide": false; the designer may leave it out. */
    public void setHideWritten(boolean hideWritten) {
        this.hideWritten = hideWritten;
    }

    /** Registers an app (a widget design) the list offers for its size. */
    public synchronized void addApp(String appId, String size) {
        apps.computeIfAbsent(size, k -> new ArrayList<>()).add(appId);
    }

    /** The bodies of the POSTs to /widget/{kind} received so far, oldest first. */
    public synchronized List<JSONObject> requests(String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : requests) {
            if (kind.equals(request.getString("_kind"))) {
                list.add(request);
            }
        }
        return list;
    }

    private void post(HttpExchange ex, String kind) throws IOException {
        JSONObject request = JSONObject.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        if (failing || request == null) {
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            JSONObject copy = new JSONObject(new LinkedHashMap<>(request));
            copy.put("_kind", kind);
            requests.add(copy);
        }
        JSONObject answer = new JSONObject();
        String gameId = request.getString("gameId");
        if (gameId == null || !md5(gameId + request.getString("timestamp")).equals(request.getString("sign"))) {
            answer.put("statusCode", 403);
            answer.put("msg", "bad sign");
        } else if ("view".equals(kind)) {
            answer = view(request);
        } else if ("click".equals(kind)) {
            answer.put("statusCode", 200);
            JSONObject data = new JSONObject();
            data.put("appId", request.getString("appId"));
            data.put("dataKey", request.getString("dataKey"));
            data.put("designId", request.get("designId"));
            answer.put("data", data);
        } else {
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (String appId : apps.getOrDefault(request.getString("size"), new ArrayList<>())) {
                    JSONObject app = new JSONObject();
                    app.put("appId", appId);
                    app.put("size", request.getString("size"));
                    list.add(app);
                }
            }
            answer.put("statusCode", 200);
            answer.put("data", list);
        }
        send(ex, 200, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A view for the app, size and role asked for; a request without a role gets "offline" (nothing designed
     * for nobody). Background colour from the app id, a title naming role and server, an animated battery line,
     * and a box holding an image and a GIF that this server serves.
     */
    private JSONObject view(JSONObject request) {
        JSONObject answer = new JSONObject();
        String appId = request.getString("appId");
        String size = request.getString("size");
        int width = "small".equals(size) ? 170 : 360;
        int height = "large".equals(size) ? 380 : 170;
        if (appId == null || appId.isEmpty() || !("small".equals(size) || "medium".equals(size) || "large".equals(size))) {
            answer.put("statusCode", 400);
            answer.put("msg", "appId and size are required");
            return answer;
        }
        JSONObject data = new JSONObject();
        answer.put("statusCode", 200);
        answer.put("data", data);
        String roleId = request.getString("roleId");
        data.put("online", roleId != null && !roleId.isEmpty());
        if (!data.getBooleanValue("online")) {
            return answer;
        }
        data.put("designId", (long) (appId + "|" + size).hashCode() & 0xffffffffL);
        String color = md5(appId).substring(0, 6).toUpperCase();

        JSONObject elements = new JSONObject();
        JSONObject bg = element("fullFrame", null);
        bg.put("backgroundType", "color");
        bg.put("backgroundColor", "#" + color);
        bg.put("dataKey", "background");
        elements.put("bg", bg);
        JSONObject title = element("text", new int[]{12, 12, width - 24, 24});
        title.put("content", roleId + " @ " + request.getString("server"));
        title.put("fontSize", 16);
        title.put("fontColor", "#FFFFFF");
        title.put("click", "app");
        title.put("dataKey", "title");
        elements.put("title", title);
        JSONObject battery = element("text", new int[]{12, 44, width - 24, 0});
        battery.remove("height");
        battery.put("textAutoResize", "fixedSize");
        battery.put("content", "battery " + request.getString("batteryLevel") + "%");
        battery.put("fontColor", "#FFFFFF");
        JSONArray animations = new JSONArray();
        JSONObject fade = new JSONObject();
        fade.put("type", "fade");
        fade.put("duration", 1500);
        animations.add(fade);
        battery.put("animations", animations);
        elements.put("battery", battery);
        JSONObject box = element("group", new int[]{12, 80, width - 24, height - 92});
        box.put("backgroundColor", "#33FFFFFF");
        elements.put("box", box);
        JSONObject icon = element("image", new int[]{20, 90, 48, 48});
        icon.put("src", url() + "/widget/image?color=" + color + "&w=48&h=48");
        icon.put("contentMode", "fit");
        elements.put("icon", icon);
        JSONObject anim = element("gif", new int[]{80, 90, 48, 48});
        anim.put("src", url() + "/widget/gif?frames=3&delay=100");
        elements.put("anim", anim);

        JSONObject view = new JSONObject();
        JSONObject frame = new JSONObject();
        frame.put("width", width);
        frame.put("height", height);
        view.put("frame", frame);
        view.put("layout", JSONArray.parseArray("[{\"eId\":\"bg\",\"children\":[{\"eId\":\"title\"},{\"eId\":\"battery\"},"
                + "{\"eId\":\"box\",\"children\":[{\"eId\":\"icon\"},{\"eId\":\"anim\"}]}]}]"));
        view.put("elements", elements);
        data.put("view", view);
        return answer;
    }

    private JSONObject element(String type, int[] box) {
        JSONObject element = new JSONObject();
        element.put("type", type);
        if (hideWritten) {
            element.put("hide", false);
        }
        if (box != null) {
            element.put("x", box[0]);
            element.put("y", box[1]);
            element.put("width", box[2]);
            element.put("height", box[3]);
        }
        return element;
    }

    /** A PNG of one colour: ?color=RRGGBB&w=&h=. */
    private void image(HttpExchange ex) throws IOException {
        if (imagesFailing) {
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = query(ex);
        BufferedImage image = filled(Integer.parseInt(query.getOrDefault("w", "16")), Integer.parseInt(query.getOrDefault("h", "16")),
                new Color(Integer.parseInt(query.getOrDefault("color", "808080"), 16)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** An animated GIF of ?frames= frames, each ?delay= ms, each a different grey. */
    private void gif(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        int frames = Integer.parseInt(query.getOrDefault("frames", "2"));
        int delay = Integer.parseInt(query.getOrDefault("delay", "100"));
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage image = filled(16, 16, new Color(40 + 60 * i, 40 + 60 * i, 40 + 60 * i));
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", String.valueOf(delay / 10));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        send(ex, 200, "image/gif", out.toByteArray());
    }

    private static BufferedImage filled(int w, int h, Color color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
