/*
 * Hosts an H5C page in a web view with JavaScript on. launch packs the url and the optional init
 * data as strings into the extras. onCreateSdkActivity builds the view, gives it a fresh loading
 * record and a PageBridge, parses the init data and loads the url. getWebView and getPageInitData
 * expose that state, and onDestroy releases the bridge before the activity goes.
 */
package com.netease.epay.sdk.h5c.ui;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.hybrid.PageBridge;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * The H5C page: an H5cWebView on the url, whose bridge ("epayBridge".call) hands each command to
 * its hybrid handler and the answer back to the page's callback function.
 */
public class H5CWebViewActivity extends SdkActivity {
    private H5cWebView webView;
    private JSONObject pageInitData;
    private PageBridge bridge;

    public static void launch(Context context, String url, JSONObject pageInitData) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        if (pageInitData != null) {
            // A Bundle holds no JSONObject, so the data travels as a string and
            // onCreateSdkActivity parses it back.
            extras.putString("pageInitData", pageInitData.toString());
        }
        JumpUtil.go2Activity(context, H5CWebViewActivity.class, extras);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        webView = new H5cWebView(this);
        webView.h5CWebViewDelegate = new H5CWebViewDelegate();
        webView.getSettings().setJavaScriptEnabled(true);
        bridge = new PageBridge(this, webView);
        setContentView(webView);
        try {
            String init = getIntent().getStringExtra("pageInitData");
            // A missing or unparsable extra leaves an empty object, so getPageInitData never
            // returns null after creation.
            pageInitData = init == null ? new JSONObject() : new JSONObject(init);
        } catch (Exception e) {
            pageInitData = new JSONObject();
        }
        String url = getIntent().getStringExtra("url");
        // Without a url the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public H5cWebView getWebView() {
        return webView;
    }

    public JSONObject getPageInitData() {
        return pageInitData;
    }

    @Override
    public String getControllerAction() {
        return "h5c";
    }

    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void onDestroy() {
        bridge.onDestroy();
        super.onDestroy();
    }
}
