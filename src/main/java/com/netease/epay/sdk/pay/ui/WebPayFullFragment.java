/*
 * A full-screen web page of a pay: loads the "WebView_postUrl" argument. getType names the kind of
 * pay page. The page's bridge ("epayBridge".call), as on the H5C page, hands each command to its
 * hybrid handler and the answer back to the page's callback function.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridLifeCycle;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WebPayFullFragment extends Fragment {

    protected WebView webView;
    private final List<FinanceHandler> handlers = new ArrayList<>();

    public static WebPayFullFragment newInstance(boolean isNeedTitle, String postUrl, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("WebView_postUrl", postUrl);
        bundle.putBoolean("WebView_isNeedTitle", isNeedTitle);
        bundle.putString("WebActivity_main_orderId", orderId);
        WebPayFullFragment fragment = new WebPayFullFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getType() {
        return "pay";
    }

    public String getPostUrl() {
        return getArguments() == null ? null : getArguments().getString("WebView_postUrl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "epayBridge");
        String url = getPostUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroy() {
        for (FinanceHandler handler : handlers) {
            if (handler instanceof HybridLifeCycle) {
                ((HybridLifeCycle) handler).onDestroy();
            }
        }
        super.onDestroy();
    }

    private void answer(String callbackName, FinanceRep rep) {
        if (callbackName != null && webView != null && isAdded()) {
            webView.evaluateJavascript(callbackName + "(" + rep.toJson() + ")", null);
        }
    }

    public class Bridge {
        /**
         * The page's call: a command, its JSON and the page function that takes the answer.
         */
        @JavascriptInterface
        public void call(final String command, final String json, final String callbackName) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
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
            return !isAdded();
        }
    }
}
