/*
 * Blocking HTTP helpers built on HttpURLConnection: sendPost writes a UTF-8 JSON body and parses a
 * 200 reply, sendPostAsync runs that same call on a shared pool and waits for it, and
 * download2File saves a 200 body into a file. Every path catches its exceptions, logs them and
 * reports failure as null or false, and readAll holds a whole response in memory.
 */
package org.belnofen.widget.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * HTTP of the widget server: JSON posts and file downloads.
 */
public class HttpUtil {
    /**
     * Ten seconds, used for both the connect and the read timeout; sendPostAsync waits twice this.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Unbounded cached pool: each call borrows an idle thread or starts a new one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Posts the JSON body; the reply parsed as a JSON object, or null on any failure (connection, HTTP status other
     * than 200, not JSON).
     */
    public static JSONObject sendPost(String url, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Set after the content type, so a caller's own Content-Type header replaces
                    // it.
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts; any other status, other 2xx codes included, gives null without the
            // body being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i("[widget_sdk]", "post " + url + " http " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return JSONObject.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "post " + url + " failed:" + e.getMessage());
            return null;
        } finally {
            // Runs on every return and exception path, releasing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The same post on a worker thread, waited for: callable from the main thread.
     */
    public static JSONObject sendPostAsync(String url, String body, Map<String, String> headers) {
        try {
            // Waits at most 20 s (2 × TIMEOUT); a timeout, interrupt or failure gives null, and
            // the submitted post is left running.
            return EXECUTOR.submit(() -> sendPost(url, body, headers)).get(TIMEOUT * 2L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e("[widget_sdk]", "post " + url + " failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Downloads the URL into the file; false on any failure.
     */
    public static boolean download2File(File file, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // On a non-200 status the file is never opened, so an existing file stays as it was.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The whole body is buffered by readAll first, then written in one call;
            // FileOutputStream truncates an existing file.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                out.write(readAll(in));
            }
            return true;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "download " + url + " failed:" + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
