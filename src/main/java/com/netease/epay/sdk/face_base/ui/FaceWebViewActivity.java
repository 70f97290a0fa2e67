/*
 * Shows a URL in a WebView with JavaScript enabled, and ends the "faceH5" flow when the page
 * navigates to a close URL. launch packs the url and flags into the intent. onCreateSdkActivity
 * reads them back and installs a WebViewClient that catches the close URL, a WebChromeClient that
 * answers the page's permission requests according to needCamera, and a PageBridge that onDestroy
 * releases. Back moves through page history only when finishOnBack was passed as false.
 */
package com.netease.epay.sdk.face_base.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.PageBridge;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The server's H5 face page. The page reaching its close URL (the SDK's own when the caller gives
 * none) ends the check with "000000" for the "faceH5" controller; leaving it (back) tells the user
 * left, unless finishOnBack is off and the page has history. needCamera lets the page use the
 * camera; the page's bridge ("epayBridge".call) hands a command to its hybrid handler.
 */
public class FaceWebViewActivity extends SdkActivity {
    /**
     * Used whenever the caller passes a null or empty closeUrl, so the page always has a URL that
     * ends the flow.
     */
    public static final String DEFAULT_CLOSE_URL = "epaysdk://face/close";
    private WebView webView;
    private String closeUrl;
    private PageBridge bridge;

    /**
     * The extras are stored under the same key names that onCreateSdkActivity and onBackPressed
     * read them by.
     */
    public static void launch(Context context, String url, String title, boolean showTitle, String closeUrl,
                              boolean needCamera, String extra, boolean finishOnBack) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        extras.putString("closeUrl", closeUrl);
        extras.putBoolean("needCamera", needCamera);
        extras.putBoolean("finishOnBack", finishOnBack);
        JumpUtil.go2Activity(context, FaceWebViewActivity.class, extras);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        closeUrl = getIntent().getStringExtra("closeUrl");
        if (TextUtils.isEmpty(closeUrl)) {
            closeUrl = DEFAULT_CLOSE_URL;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(closeUrl)) {
                    BaseController controller = (BaseController) ControllerRouter.getController("faceH5");
                    if (controller != null) {
                        controller.deal(new BaseEvent("000000", null, FaceWebViewActivity.this));
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
        final boolean needCamera = getIntent().getBooleanExtra("needCamera", false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // With needCamera set, every resource the page asked for is granted, not just the
                // camera. Otherwise the whole request is denied; an absent extra counts as false.
                if (needCamera) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });
        // The bridge is created before loadUrl, so it exists by the time the page starts loading.
        // onDestroy releases it before the base teardown.
        bridge = new PageBridge(this, webView);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The extra defaults to true, so in-page back happens only when the caller passed
        // finishOnBack as false and the WebView has history. In every other case the SdkActivity
        // back handling runs.
        if (!getIntent().getBooleanExtra("finishOnBack", true) && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        bridge.onDestroy();
        super.onDestroy();
    }

    @Override
    public String getControllerAction() {
        return "faceH5";
    }
}
