package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.os.Bundle;

import com.netease.epay.sdk.base.util.JumpUtil;

/**
 * A web page of the wallet over the current page (the card query guide).
 */
public class WebViewDialogActivity extends WebViewActivity {

    public static void startActivity(Context context, String url) {
        Bundle extras = new Bundle();
        extras.putString(KEY_URL, url);
        JumpUtil.go2Activity(context, WebViewDialogActivity.class, extras);
    }
}
