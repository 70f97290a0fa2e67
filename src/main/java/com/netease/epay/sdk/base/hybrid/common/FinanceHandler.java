package com.netease.epay.sdk.base.hybrid.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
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

    protected FinanceRep createRep(int code, JSONObject result) {
        FinanceRep rep = FinanceRep.createRep(code, command);
        rep.result = result;
        return rep;
    }

    /**
     * The activity behind a wrapped context (a web view's context may wrap it).
     */
    protected Context getRealContext(Context context) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? c : context;
    }
}
