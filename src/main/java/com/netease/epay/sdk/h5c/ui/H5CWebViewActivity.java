package com.netease.epay.sdk.h5c.ui;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridLifeCycle;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The H5C page: an H5cWebView on the url, whose bridge ("epayBridge".call) hands each command to
 * its hybrid handler and the answer back to the page's callback function.
 */
public class H5CWebViewActivity extends SdkActivity {
    private H5cWebView webView;
    private JSONObject pageInitData;
    private final List<FinanceHandler> handlers = new ArrayList<>();

    public static void launch(Context context, String url, JSONObject pageInitData) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        if (pageInitData != null) {
            extras.putString("pageInitData", pageInitData.toString());
        }
        JumpUtil.go2Activity(context, H5CWebViewActivity.class, extras);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        webView = new H5cWebView(this);
        webView.h5CWebViewDelegate = new H5CWebViewDelegate();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "epayBridge");
        setContentView(webView);
        try {
            String init = getIntent().getStringExtra("pageInitData");
            pageInitData = init == null ? new JSONObject() : new JSONObject(init);
        } catch (Exception e) {
            pageInitData = new JSONObject();
        }
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The page's call: a command, its JSON and the page function that takes the answer.
     */
    @JavascriptInterface
    public void call(final String command, final String json, final String callbackName) {
        runOnUiThread(() -> {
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
            handler.handle(command, webView, this, msg, new PageCallback(callbackName));
        });
    }

    private void answer(String callbackName, FinanceRep rep) {
        if (callbackName != null && !isFinishing()) {
            webView.evaluateJavascript(callbackName + "(" + rep.toJson() + ")", null);
        }
    }

    public H5cWebView getWebView() {
        return webView;
    }

    public JSONObject getPageInitData() {
        return pageInitData;
    }

    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void onDestroy() {
        for (FinanceHandler handler : handlers) {
            if (handler instanceof HybridLifeCycle) {
                ((HybridLifeCycle) handler).onDestroy();
            }
        }
        super.onDestroy();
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
            return isFinishing();
        }
    }
}
