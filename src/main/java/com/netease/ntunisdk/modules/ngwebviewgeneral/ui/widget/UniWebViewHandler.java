/*
 * Each WebView event goes first to the UniSDK callback held by the web view, and a callback that
 * returns true or a non-null response ends the handling there. onPageStarted records currentUrl,
 * and shouldInterceptRequest later reads it through findLocalResource to choose the
 * preloaded-resource entries of that page. Local file serving therefore depends on onPageStarted
 * having already run for the page being shown. URLs that are not http or https are launched as
 * ACTION_VIEW intents and never loaded.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallbackOfUniSDK;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.ResourceConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResourcePreloadingUtil;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * UniWebView's client: injects the JS bridge when a page starts and again after it finishes if the
 * page lost it, hands non-web schemes to the apps that own them, and answers requests that
 * ResourcePreloadingUtil maps to local files from those files.
 */
public class UniWebViewHandler extends WebViewClient {
    private static final String TAG = "UniSDK UniWebView";
    final UniWebView webView;
    /** The page being shown; request interception runs off the UI thread and reads it here. */
    private volatile String currentUrl;

    UniWebViewHandler(UniWebView webView) {
        this.webView = webView;
    }

    /**
     * The callback is looked up again on each event, so one set or cleared on the web view later
     * takes effect at the next event; it may be null.
     */
    private WebViewCallbackOfUniSDK callback() {
        return UniWebView.access$1000(webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callback() != null && callback().handleOnShouldOverrideUrlLoading(view, url)) {
            return true;
        }
        // Empty URLs and any URL starting with "http" (so https too) return false, which lets the
        // WebView load them itself.
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Any other scheme, for example "mailto:a@b", goes to the app that handles it;
            // NEW_TASK lets the start succeed from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            HookManager.startActivity(view.getContext(), intent);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "shouldOverrideUrlLoading startActivity failed: " + url);
        }
        // True is returned even when startActivity failed, so the WebView never tries to load the
        // scheme itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Recorded before the callback runs, so interception matches this page even when the
        // callback consumes the event.
        currentUrl = url;
        if (callback() != null && callback().handleOnPageStarted(view, url, favicon)) {
            return;
        }
        // The injected script runs as the page starts, and its result is handed to
        // PageStartedCallback.
        webView.evaluateJavascript(UniWebView.getInjectedJs(webView), new PageStartedCallback(this));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback() != null && callback().handleOnPageFinished(view, url)) {
            return;
        }
        // evaluateJavascript returns the typeof result JSON-encoded, for example "\"undefined\""
        // when the page dropped the bridge function.
        webView.evaluateJavascript("typeof(window.postMsgToNative)", new PostMsgCheckCallback(this));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (callback() != null) {
            WebResourceResponse response = callback().handleOnShouldInterceptRequest(view, request);
            if (response != null) {
                return response;
            }
        }
        ResourceConfig config = findLocalResource(request);
        if (config != null) {
            File file = new File(config.getFilePath());
            try {
                NgWebviewLog.d(TAG, "shouldInterceptRequest local file: " + file);
                // The MIME type comes from the file name, and the encoding is always UTF-8; the
                // WebView reads and consumes the stream.
                return new WebResourceResponse(ResourcePreloadingUtil.getMimeType(file.getName()), "UTF-8",
                        new FileInputStream(file));
            } catch (Exception e) {
                // If the file cannot be opened, for example because it is missing, the request
                // falls through to the default handling.
                NgWebviewLog.e(TAG, "shouldInterceptRequest Exception: " + e.getMessage());
            }
        }
        // The default returns null, so the WebView fetches the resource from the network.
        return super.shouldInterceptRequest(view, request);
    }

    /** An entry of the current page's list first, then one bound to the request's exact URL. */
    private ResourceConfig findLocalResource(WebResourceRequest request) {
        // The volatile field is read once, so a page change during the lookup cannot mix entries
        // from two pages.
        String page = currentUrl;
        List<ResourceConfig> configs = page == null ? null : ResourcePreloadingUtil.resourceMap.get(page);
        if (configs != null) {
            for (ResourceConfig config : configs) {
                if (ResourcePreloadingUtil.matches(config, request)) {
                    return config;
                }
            }
        }
        // Entries of the current page win; the global list is only the fallback.
        for (ResourceConfig config : ResourcePreloadingUtil.resourceConfigList) {
            if (ResourcePreloadingUtil.matches(config, request)) {
                return config;
            }
        }
        return null;
    }
}
