package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;

/**
 * A web page of the wallet over the current page (the card query guide).
 */
public class WebViewDialogActivity extends WebViewActivity {

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewDialogActivity.class);
        intent.putExtra(KEY_URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
