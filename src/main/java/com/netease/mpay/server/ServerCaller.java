package com.netease.mpay.server;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Calls the login server for one game. The server's address is the game's launch config (the
 * third argument the tasks hand in) or, without one, the serverUrl of the game's MpayConfig. A request is a form POST to address + path; the answer is
 * JSON with "code" 0 for success, else "code", "msg" and maybe "data".
 */
public class ServerCaller {
    private static final int TIMEOUT_MS = 15000;

    protected final Activity activity;
    protected final String appId;
    protected final String serverUrl;

    public ServerCaller(Activity activity, String appId, String serverUrl) {
        this.activity = activity;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public Object send(Request request) throws ServerException {
        JSONObject json = post(request.getPath(), request.getParams());
        try {
            return request.parseResponse(json);
        } catch (JSONException e) {
            throw new ServerException(ServerException.CODE_NETWORK, e.getMessage());
        }
    }

    /**
     * The address handed in, else the one of the game's settings (SdkContext.init).
     */
    private String baseUrl() {
        // The user-center tasks hand in the account's uid there, not an address.
        if (serverUrl != null && serverUrl.startsWith("http")) {
            return serverUrl;
        }
        MpayConfig config = SdkContext.getInstance().getMpayConfig();
        return config == null ? null : config.serverUrl;
    }

    /**
     * The pay tasks' name for send: the answer as the request's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T request(Request request) throws ServerException {
        return (T) send(request);
    }

    /**
     * A request whose answer is a web link (and a ticket): "url", "ticket".
     */
    public com.netease.mpay.server.response.AlipayOrder requestWeb(Request request) throws ServerException {
        return com.netease.mpay.server.response.AlipayOrder.read(post(request.getPath(), request.getParams()));
    }

    private JSONObject post(String path, Map<String, String> params) throws ServerException {
        String serverUrl = baseUrl();
        if (serverUrl == null) {
            throw new ServerException(ServerException.CODE_NETWORK, "no server address");
        }
        Uri.Builder form = new Uri.Builder();
        form.appendQueryParameter("app_id", appId);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String body = form.build().getEncodedQuery();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject json = new JSONObject(read(in));
            int code = json.optInt("code", -1);
            if (code != 0) {
                throw new ServerException(code, json.optString("msg"), ServerException.SmsSendResult.parse(json.optJSONObject("data")));
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new ServerException(ServerException.CODE_NETWORK, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "{}";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
