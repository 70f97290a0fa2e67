package com.netease.mpay.widget.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BasePage;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.widget.SingleClickListener;

/**
 * A pay page shown as a web page (the link pay and e-card pages). It is the pay side's web base:
 * the login side's BaseWebViewActivity is a login page (its intent, bridge and result are a
 * login's), so the pay pages stand on this one. The web view sits in the page's layout under the
 * title bar; its loads, errors and titles come to the page's hooks, and the page's script may close
 * it through the "mpay" bridge (closeWindow).
 */
public abstract class PayWebViewActivity extends BasePage {
    public static final String BRIDGE_NAME = "mpay";

    /**
     * How the web view is set up: the game whose page it shows.
     */
    public static class WebViewParams {
        public final IntentData.CommonData gameConfig;

        public WebViewParams(IntentData.CommonData gameConfig) {
            this.gameConfig = gameConfig;
        }

        public WebViewParams build() {
            return this;
        }
    }

    private final int layoutId;
    private final int webViewId;
    protected WebView webView;
    protected WebViewParams webViewParams;
    private boolean finished;

    public PayWebViewActivity(FragmentActivity activity) {
        this(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
    }

    public PayWebViewActivity(FragmentActivity activity, int layoutId, int webViewId) {
        super(activity);
        this.layoutId = layoutId;
        this.webViewId = webViewId;
    }

    protected WebViewParams createWebViewParams() {
        return null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(layoutId);
        webViewParams = createWebViewParams();
        webView = activity.findViewById(webViewId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return PayWebViewActivity.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onUrlLoaded(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    onLoadError(error.getErrorCode());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                changeNavigationTitle(title);
            }
        });
    }

    /** True: the page handles the address itself and the web view does not load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onUrlLoaded(String url) {
    }

    public void onLoadError(int errCode) {
    }

    /** The web page's title. */
    public void changeNavigationTitle(String title) {
        setPageTitle(title);
    }

    protected void setPageTitle(String title) {
        TextView titleView = activity.findViewById(R.id.netease_mpay__title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** The title bar's back button goes back as the back key does. */
    protected void setBackButton(boolean visible) {
        View back = activity.findViewById(R.id.netease_mpay__title_back);
        if (back == null) {
            return;
        }
        back.setVisibility(visible ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onBackPressed();
            }
        }.build());
    }

    /** The server's page for the paying account. */
    protected void loadLink(LinkType link) {
        webView.loadUrl(link.getLink(null, ((PayIntentBase) intentData).getUid(), false));
    }

    /** Back goes back in the page's history, then closes the window. */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWindow();
        }
        return true;
    }

    public boolean onNavigateUp() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        onFocusChanged(hasFocus);
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void closeWindow() {
        close();
    }

    public boolean isFinished() {
        return finished || activity.isFinishing();
    }

    public void close() {
        finished = true;
        activity.finish();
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
        public void closeWindow() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayWebViewActivity.this.closeWindow();
                }
            });
        }
    }
}
