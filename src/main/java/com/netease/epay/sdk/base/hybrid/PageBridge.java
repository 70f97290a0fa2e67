package com.netease.epay.sdk.base.hybrid;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A wallet web page's bridge ("epayBridge".call): hands each command to its hybrid handler and the
 * answer back to the page's callback function. The page tells the handlers it used when it goes.
 */
public class PageBridge {
    public static final String NAME = "epayBridge";
    private final Activity activity;
    private final WebView webView;
    private final List<FinanceHandler> handlers = new ArrayList<>();

    public PageBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.addJavascriptInterface(this, NAME);
    }

    /**
     * The page's call: a command, its JSON and the page function that takes the answer.
     */
    @JavascriptInterface
    public void call(final String command, final String json, final String callbackName) {
        activity.runOnUiThread(() -> {
            FinanceHandler handler = Hybrid.newHandler(command);
            if (handler == null) {
                answer(callbackName, FinanceRep.createRep(4, "unknown command", command));
                return;
            }
            handlers.add(handler);
            JSONObject msg;
            try {
                msg = new JSONObject(json == null ? "{}" : json);
            } catch (Exception e) {
                msg = null;
            }
            handler.handle(command, webView, activity, msg, new PageCallback(callbackName));
        });
    }

    private void answer(String callbackName, FinanceRep rep) {
        if (callbackName != null && !activity.isFinishing()) {
            webView.evaluateJavascript(callbackName + "(" + rep.toJson() + ")", null);
        }
    }

    /** The page goes: the handlers that live with it are told. */
    public void onDestroy() {
        for (FinanceHandler handler : handlers) {
            if (handler instanceof HybridLifeCycle) {
                ((HybridLifeCycle) handler).onDestroy();
            }
        }
    }

    private class PageCallback implements JsCallback {
        private final String callbackName;

        PageCallback(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void confirm(FinanceRep rep) {
            answer(callbackName, rep);
        }

        @Override
        public JsCallback newInstance(String name) {
            return new PageCallback(name);
        }

        @Override
        public boolean isExpired() {
            return activity.isFinishing();
        }
    }
}
