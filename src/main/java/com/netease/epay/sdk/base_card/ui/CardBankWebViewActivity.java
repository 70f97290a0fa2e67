/*
 * The bank's own page of a one-key bind: the bank form (an HTML form that posts to the bank) or a
 * url, under the bank's name, with the help page's address. Closing it lets the page below ask
 * for the bind's result (formClosed).
 */
package com.netease.epay.sdk.base_card.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.epay.sdk.base.ui.SdkActivity;

public class CardBankWebViewActivity extends SdkActivity {
    /** Set when a bank form page closes; the one-key page reads and clears it on resume. */
    public static volatile boolean formClosed;

    public static void launch(Activity activity, String url, String bankForm, boolean isPost, String title,
                              boolean showHelp, String helpAddress, boolean isFullScreen) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CardBankWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("bankForm", bankForm);
        intent.putExtra("title", title);
        intent.putExtra("helpAddress", showHelp ? helpAddress : null);
        formClosed = false;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        String bankForm = getIntent().getStringExtra("bankForm");
        if (!TextUtils.isEmpty(bankForm)) {
            webView.loadDataWithBaseURL(null, bankForm, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        formClosed = true;
        super.finish();
    }
}
