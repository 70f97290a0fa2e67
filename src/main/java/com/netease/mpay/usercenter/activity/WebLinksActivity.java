package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.LinkIntentBuilder;
import com.netease.mpay.intent.LoginExpiredResult;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.webview.BaseWebViewActivity;

/**
 * A user-center web page: the link it is handed (LINK_URL, such as the forum), or the page the
 * server gives the logged-in account for an entry (OUTGOING: the entry id, or the link name of an
 * entry opened on its own). The page tells its result code through the bridge "mpayLink"
 * (onLinkResult) to the caller's callback; an expired login ends it with a LoginExpiredResult.
 */
public class WebLinksActivity extends BaseWebViewActivity<LinkIntentBuilder> {
    public WebLinksActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected LinkIntentBuilder createParams(Intent intent) {
        return new LinkIntentBuilder(intent);
    }

    @Override
    protected WebViewParams createWebViewParams() {
        // loaded in onCreate, once the result bridge is added
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onLinkResult(final int code, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (params.callback != null) {
                            params.callback.onResult(code, message);
                        }
                    }
                });
            }
        }, "mpayLink");
        if (params.mode == LinkType.WebLinkMode.LINK_URL) {
            loadPage(params.url);
            return;
        }
        AccountInfo account = new AccountStorage(activity, params.getGameId()).accountStore().getCurrent(null);
        new LinkType(activity, params.getGameId(), params.getLaunchConfig(), params.mode)
                .withToken(params.token != null ? params.token : account == null ? null : account.token)
                .withEntry(params.entryId != null ? params.entryId : params.linkName)
                .setCallback(new TaskCallback<AlipayOrder>() {
                    @Override
                    public void onSuccess(AlipayOrder order) {
                        loadPage(order.url);
                    }

                    @Override
                    public void onError(TaskErrorCode code, String message) {
                        if (code.isLoginExpired()) {
                            new LoginExpiredResult().sendTo(activity);
                        } else {
                            toast(message);
                            closeWindow();
                        }
                    }
                }).execute();
    }
}
