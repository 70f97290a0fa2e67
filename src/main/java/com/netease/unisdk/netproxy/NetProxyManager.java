/*
 * Sends HTTP requests through the UniSDK host instead of a direct connection. request splits the
 * URL into parts, adds a fresh x-rpc-id header, Base64-encodes the body and passes a
 * UniNetProxyRequest JSON call to SdkMgr.extendFuncCall. The reply comes back later through
 * response, which reads x-rpc-id from the returned headers to find the callback and RequestTimer
 * stored under that id. Errors before dispatch reach the callback as code 1 (SDK missing), 2 (bad
 * URL) or 4 (build or send failure); a matched reply gets code 0.
 */
package com.netease.unisdk.netproxy;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetProxyManager {
    /**
     * Keyed by the x-rpc-id value; an entry stays until response matches it or removeCallback
     * drops it.
     */
    private Map<String, NetProxyCallback> callbackMap = new HashMap<>();
    private Map<String, RequestTimer> timeOutMap = new HashMap<>();
    private volatile static NetProxyManager instance;

    private NetProxyManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance.
     */
    public static NetProxyManager getInstance() {
        if (instance == null) {
            synchronized (NetProxyManager.class) {
                if (instance == null) {
                    instance = new NetProxyManager();
                    return instance;
                }
            }
        }
        return instance;
    }

    public void request(String url, String method, JSONObject headers, String body, int timeout, NetProxyCallback callback) {
        if (!checkUniEnv()) {
            callback.onResult(1, null, null);
            return;
        }
        L.setDebug(UniSdkUtils.isDebug);
        JSONObject requestData = parseUrl(url);
        if (requestData == null) {
            callback.onResult(2, null, null);
            return;
        }

        try {
            requestData.put("method", method);
            RpcId rpcId = new RpcId();
            if (headers == null) {
                headers = new JSONObject();
            }
            // response can find this callback only through the id echoed in the reply headers. The
            // caller's headers object is modified in place.
            headers.put("x-rpc-id", rpcId.getId());
            requestData.put("headers", headers);

            if (!TextUtils.isEmpty(body)) {
                // An empty or null body leaves out post_body; otherwise the text is sent as Base64
                // of its UTF-8 bytes.
                String postBody = Base64.encodeToString(body.getBytes("UTF-8"), Base64.DEFAULT);
                requestData.put("post_body", postBody);
            }

            JSONObject request = new JSONObject();
            request.put("requestData", requestData);
            request.put("methodId", "UniNetProxyRequest");
            SdkMgr.getInst().extendFuncCall(request.toString());
            callbackMap.put(rpcId.getId(), callback);
            // A timeout of zero or less creates no RequestTimer.
            if (timeout > 0) {
                RequestTimer requestTimer = new RequestTimer(rpcId.getId(), timeout, callback);
                timeOutMap.put(rpcId.getId(), requestTimer);
                requestTimer.start();
            }
        } catch (Exception e) {
            callback.onResult(4, null, null);
        }
    }

    /**
     * Returns null on any failure, which request reports as code 2. For host h, port 8443 and path
     * /v1, uri is "/v1" and host becomes "h:8443". getPort gives -1 when no port is written, so
     * the host then stays bare.
     */
    private JSONObject parseUrl(String url) {
        try {
            JSONObject requestData = new JSONObject();
            URL netUrl = new URL(url);
            String path = netUrl.getPath();
            L.d("path = " + path);
            requestData.put("uri", path);

            int port = netUrl.getPort();
            L.d("port = " + port);
            String host = netUrl.getHost();
            if (port > 0) {
                host += ":" + port;
            }
            L.d("host = " + host);
            requestData.put("host", host);

            String protocol = netUrl.getProtocol();
            L.d("protocol = " + protocol);
            requestData.put("protocol", protocol);

            String query = netUrl.getQuery();
            L.d("query = " + query);
            if (!TextUtils.isEmpty(query)) {
                JSONObject jsonQuery = getQueryJson(query);
                if (jsonQuery != null) {
                    L.d("jsonQuery = " + jsonQuery.toString());
                    requestData.put("querystring", jsonQuery);
                }
            }
            return requestData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits on '&' and keeps only pairs with exactly one '='. Values are not URL-decoded, and a
     * repeated key keeps its last value. For "a=1&b&c=x=y" only a=1 survives. Returns null when
     * nothing is kept, so querystring is left out.
     */
    private JSONObject getQueryJson(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        JSONObject json = new JSONObject();
        if (query.contains("&")) {
            String[] queryItems = query.split("&");
            for (String item : queryItems) {
                addItem(json, item);
            }
        } else {
            addItem(json, query);
        }
        if (json.length() == 0) {
            return null;
        }
        return json;
    }

    private void addItem(JSONObject json, String queryItem) {
        try {
            String[] item = queryItem.split("=");
            if (item != null && item.length == 2) {
                json.put(item[0], item[1]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both SDK classes must load and an SdkMgr instance must exist; a missing class throws and
     * yields false.
     */
    private boolean checkUniEnv() {
        try {
            Class.forName("com.netease.ntunisdk.SdkNetProxy");
            Class.forName("com.netease.ntunisdk.base.SdkMgr");
            return SdkMgr.getInst() != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives the reply to a UniNetProxyRequest. response_body is Base64-decoded and read with
     * the default charset, and the timer is stopped before the callback runs. Bad JSON or missing
     * headers are caught and printed, and a reply whose id matches no callback is dropped.
     */
    public void response(String result) {
        L.d("response : " + result);
        try {
            JSONObject resultJson = new JSONObject(result);
            JSONObject headInfo = resultJson.optJSONObject("headers");
            final String rpcId = headInfo.optString("x-rpc-id");
            String body = resultJson.optString("response_body");
            String response = new String(Base64.decode(body.getBytes("UTF-8"), Base64.DEFAULT));
            L.d("respBody : " + response);
            RequestTimer timer = timeOutMap.get(rpcId);
            if (timer != null) {
                timer.stop();
                timeOutMap.remove(rpcId);
            }
            NetProxyCallback callback = callbackMap.get(rpcId);
            if (callback != null) {
                callback.onResult(0, headInfo.toString(), response);
                callbackMap.remove(rpcId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops both entries, so a later reply carrying this id reaches no callback.
     */
    public void removeCallback(String rpcId) {
        callbackMap.remove(rpcId);
        timeOutMap.remove(rpcId);
    }
}
