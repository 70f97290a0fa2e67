package com.netease.epay.sdk.base.hybrid.common;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;

import org.json.JSONObject;

/**
 * Handles one command of the H5 page: the JSON message becomes T, the answer goes back through
 * the JsCallback.
 */
public abstract class FinanceHandler<T extends BaseMsg> {
    protected String command;

    protected abstract T buildMsgFromJson(JSONObject jsonObject);

    protected abstract void handleRequest(WebView webView, Context context, T msg, JsCallback callback);

    public void handle(String command, WebView webView, Context context, JSONObject json, JsCallback callback) {
        this.command = command;
        handleRequest(webView, context, buildMsgFromJson(json), callback);
    }
}
