package com.netease.mpay.widget.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.LoginRules;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A login page shown as a web page of the login server. The page talks to it through the "mpay"
 * JS bridge: onLoginSucceeded hands over the account it logged in (kept, then the page's login
 * result), closeWindow closes the page, onGLFaceDetect asks for a face check.
 */
public abstract class BaseWebViewActivity<T extends IntentData> extends BaseLoginActivity<T> {
    public static final String BRIDGE_NAME = "mpay";

    /**
     * How the web view starts: the page it opens first, if any.
     */
    public static class WebViewParams {
        public final String url;

        public WebViewParams(String url) {
            this.url = url;
        }
    }

    protected WebView webView;
    private LoginResponse2 loginResponse;
    private final Set<String> pageHosts = new HashSet<>();

    public BaseWebViewActivity(FragmentActivity activity) {
        super(activity);
    }

    protected abstract WebViewParams createWebViewParams();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        activity.setContentView(webView);
        WebViewParams webViewParams = createWebViewParams();
        if (webViewParams != null && webViewParams.url != null) {
            loadPage(webViewParams.url);
        }
    }

    protected void loadPage(String url) {
        String host = Uri.parse(url).getHost();
        if (host != null) {
            pageHosts.add(host);
        }
        webView.loadUrl(url);
    }

    /**
     * Asks the server for the link's page and shows it; a failure is shown and closes the page.
     */
    protected void runLink(LinkType link) {
        link.setCallback(new TaskCallback<AlipayOrder>() {
            @Override
            public void onSuccess(AlipayOrder order) {
                if (webView != null && order != null && order.url != null) {
                    loadPage(order.url);
                }
            }

            @Override
            public void onError(TaskErrorCode code, String message) {
                toast(message);
                closeWindow();
            }
        }).execute();
    }

    /**
     * The page asks for a face check (its data as JSON); pages that offer one take it.
     */
    public void onGLFaceDetect(String data) {
    }

    /**
     * The page's login: the account is kept for later logins and ends this page as its result.
     */
    protected void onLoginSucceeded() {
        String devId = new AccountStorage(activity, params.getGameId()).getDeviceStore().load().devId;
        new AccountStorage(activity, params.getGameId()).accountStore().save(new LoginRules.ResponseWrapper(loginResponse)
                .toAccount(devId, loginResponse.clientUsername != null ? loginResponse.clientUsername : loginResponse.displayName), params.getLaunchConfig(), true);
        handleResult(new LoginResult(devId, loginResponse));
    }

    public void closeWindow() {
        onCancel();
    }

    @Override
    public boolean onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        return super.onDestroy();
    }

    /**
     * The page's calls; they run on the main thread.
     */
    class Bridge {
        @JavascriptInterface
        public void onLoginSucceeded(final String json) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String current = webView != null ? webView.getUrl() : null;
                    if (current == null || !pageHosts.contains(Uri.parse(current).getHost())) {
                        return;
                    }
                    try {
                        loginResponse = LoginResponse2.parse(new JSONObject(json));
                    } catch (JSONException e) {
                        return;
                    }
                    BaseWebViewActivity.this.onLoginSucceeded();
                }
            });
        }

        @JavascriptInterface
        public void onGLFaceDetect(final String data) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseWebViewActivity.this.onGLFaceDetect(data);
                }
            });
        }

        @JavascriptInterface
        public void closeWindow() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseWebViewActivity.this.closeWindow();
                }
            });
        }
    }
}
