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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.hybrid.PageBridge;

public class WebPayFullFragment extends Fragment {

    protected WebView webView;
    private PageBridge bridge;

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
        bridge = new PageBridge(requireActivity(), webView);
        String url = getPostUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroy() {
        if (bridge != null) {
            bridge.onDestroy();
        }
        super.onDestroy();
    }
}
