package com.netease.epay.sdk.face_base.ui;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;

/**
 * The server's H5 face page. Leaving it (back) tells the "faceH5" controller the user left.
 */
public class FaceWebViewActivity extends SdkActivity {

    public static void launch(Context context, String url, String title, boolean showTitle, String closeUrl,
                              boolean needCamera, String extra, boolean finishOnBack) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        JumpUtil.go2Activity(context, FaceWebViewActivity.class, extras);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public String getControllerAction() {
        return "faceH5";
    }
}
