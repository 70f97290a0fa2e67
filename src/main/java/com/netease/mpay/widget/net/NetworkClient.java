/*
 * Singleton whose server address comes from the MpayConfig held by SdkContext, read on every call.
 * post sends a UTF-8 form and returns the whole reply body, read from the error stream for
 * statuses of 400 and above, so callers must read the body to tell success from failure.
 * getServerTime builds on post and turns every failure into -1.
 */
package com.netease.mpay.widget.net;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.runtime.SdkContext;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain calls of the game's server (its address from the game's settings).
 */
public class NetworkClient {
    private static final NetworkClient INSTANCE = new NetworkClient();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public String getServerUrl() {
        MpayConfig config = SdkContext.getInstance().getMpayConfig();
        return config == null ? null : config.serverUrl;
    }

    /**
     * The server's clock in ms since 1970, or -1 when it can not be asked.
     */
    public long getServerTime() {
        try {
            // Any failure here, whether network, timeout or a body that is not JSON, is caught
            // below and gives -1, as does a reply without "time".
            JSONObject json = new JSONObject(post("/mpay/uc/time", "app_id=" + SdkContext.getInstance().getAppId()));
            return json.optLong("time", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * POSTs the form to the path; the answer's body.
     */
    public String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        try {
            // Each of connecting and reading is capped at 5000 ms, so a silent server throws a
            // timeout instead of blocking the caller.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getErrorStream may return null; the loop below then reads nothing and the method
            // returns an empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while (in != null && (n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
