package com.netease.mpay.widget.webview;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;

/**
 * A web page whose intent data is read by the subclass (createParams).
 */
public abstract class WebViewActivity extends BaseWebViewActivity<IntentData> {
    public WebViewActivity(FragmentActivity activity) {
        super(activity);
    }
}
