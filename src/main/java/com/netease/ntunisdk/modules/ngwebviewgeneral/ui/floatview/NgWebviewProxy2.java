/*
 * Shows a web page as a floating layer inside the game's own activity and relays messages between
 * the page and the game. openWebView builds the layer, attaches it to the activity's content view,
 * stores this proxy in a static slot (first closing a different proxy still on screen) and loads
 * the URL. The commands that reach mWebView directly need that call to have run first. The page
 * answers through the AndroidJSBridge interface. Its messages move onto the main thread and then
 * either close the layer, start the out-jump notice, or go to the game's WebViewCallback as JSON.
 * The host activity forwards its lifecycle, back key and results here, and the lifecycle, result
 * and back-key calls are ignored once the layer is off screen.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebviewViewGroup;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view as a floating view over the game's own activity: a UniWebviewViewGroup added to
 * the activity's content view, full screen or width x height at x, y, with the optional
 * navigation bar and close button. The proxy that opened last is the one NgWebView's later
 * commands reach through getInstance().
 */
public class NgWebviewProxy2 {
    private static final String TAG = "UniSDK NgWebviewProxy2";
    /**
     * Holds the proxy opened last. closeWebview clears it only when the closing proxy is still the
     * one stored, so an older proxy closing late cannot wipe a newer proxy's slot.
     */
    private static NgWebviewProxy2 sInstance;

    /** Told by KeyboardUtil2 when the soft keyboard shows and hides. */
    public interface KeyboardListener {
        void up();

        void down();
    }

    private final Context mContext;
    private final WebViewCallback mWebViewCallback;
    /**
     * Bridge calls arrive off the main thread, so view work is posted here. closeWebview empties
     * this handler's queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebViewConfig mWebViewConfig;
    private FrameLayout mRootView;
    private UniWebView mWebView;
    private KeyboardUtil2 mKeyboardUtil;
    /**
     * These are pixels, read in openWebView and refreshed in onConfigurationChanged. The notice
     * reads them through getDisplayWidth and getDisplayHeight.
     */
    private int mDisplayWidth, mDisplayHeight;

    // the page's out-jump notice (gmbridge_show_notice), shown by NgWebviewProxy2$34
    OutJumpDialog outJumpDialog;
    private String outJumpDialogJsonStr;
    private String outJumpRedirectUrl;
    private JSONObject outJumpReqShareData;
    /**
     * These flags are read and written only through the static accessors at the end of the class.
     */
    private boolean isLandscapeDefaultSize, isPortraitDefaultSize;
    private Runnable outJumpRunnable;
    private CustomTarget<Drawable> outJumpImageTarget;
    private RequestManager requestManager;

    public NgWebviewProxy2(Context context, WebViewCallback webViewCallback) {
        mContext = context;
        mWebViewCallback = webViewCallback;
    }

    public static NgWebviewProxy2 getInstance() {
        return sInstance;
    }

    public void openWebView(WebViewConfig webViewConfig) {
        // Only a different proxy that is still attached gets closed, and the game hears its close
        // with from set to "reopen". A proxy reopened on itself is not closed first.
        if (sInstance != null && sInstance != this && !sInstance.isNoDisplayedScreen()) {
            sInstance.closeWebview("reopen");
        }
        sInstance = this;
        mWebViewConfig = webViewConfig;
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) mContext;
        LanguageUtil.init(activity, webViewConfig);
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        mDisplayWidth = display.widthPixels;
        mDisplayHeight = display.heightPixels;

        mRootView = new UniWebviewViewGroup(activity);
        if (!TextUtils.isEmpty(webViewConfig.getBackgroundColor())) {
            try {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read.
                // That is logged and the default background stays.
                mRootView.setBackgroundColor(Color.parseColor(webViewConfig.getBackgroundColor()));
            } catch (IllegalArgumentException e) {
                NgWebviewLog.e(TAG, "backgroundColor: " + e.getMessage());
            }
        }
        mWebView = new UniWebView(activity, webViewConfig);
        // The interface is registered before loadUrl so the first page can already call
        // postMsgToNative.
        mWebView.addJavascriptInterface(this, "AndroidJSBridge");
        // A result of a script run for the game reaches it as an NGWebViewExecuteJSText message
        // carrying the value under "result".
        mWebView.setJsRunner(result -> callbackToGame(NgWebviewActivity.message("NGWebViewExecuteJSText", "result", result)));
        FrameLayout.LayoutParams webLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (webViewConfig.isNavigationBarVisible()) {
            // The bar is 44dp tall. At density 3 that is 132px, and the web view's top margin
            // takes the same value so the page starts just below the bar.
            int barHeight = SizeUtil.dpToPx(activity, 44);
            mRootView.addView(NgWebviewActivity.createNavigationBar(activity, mWebView, v -> closeWebview("navigationBar")),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
            webLp.topMargin = barHeight;
        }
        mRootView.addView(mWebView, webLp);
        if (webViewConfig.isCloseButtonVisible()) {
            // The close button is added after the web view, so it is drawn on top of the page.
            mRootView.addView(NgWebviewActivity.createCloseButton(activity, webViewConfig, v -> closeWebview("closeButton")));
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // In full screen the config's x, y, width and height are ignored. See rootLayoutParams.
        content.addView(mRootView, rootLayoutParams(webViewConfig.getX(), webViewConfig.getY(),
                webViewConfig.getWidth(), webViewConfig.getHeight()));
        mKeyboardUtil = KeyboardUtil2.assistActivity(activity, mRootView, mWebView, new KeyboardListener() {
            @Override
            public void up() {
                NgWebviewLog.d(TAG, "keyboard up");
            }

            @Override
            public void down() {
                NgWebviewLog.d(TAG, "keyboard down");
            }
        });
        mKeyboardUtil.setWebViewConfig(webViewConfig);
        mKeyboardUtil.setFullScreen(webViewConfig.isFullScreen());
        // The URL loads only after the layer is attached and the keyboard helper is set up.
        mWebView.loadUrl(webViewConfig.getUrl());
    }

    /**
     * Outside full screen, x=100, y=50, width=800, height=600 gives an 800x600 box with left
     * margin 100 and top margin 50. In full screen the box is MATCH_PARENT both ways.
     */
    private FrameLayout.LayoutParams rootLayoutParams(int x, int y, int width, int height) {
        if (mWebViewConfig.isFullScreen()) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = x;
        lp.topMargin = y;
        return lp;
    }

    private void callbackToGame(String json) {
        // With no game callback the message is logged and dropped, not queued.
        if (mWebViewCallback == null) {
            NgWebviewLog.e(TAG, "webview callback is null, dropped: " + json);
            return;
        }
        mWebViewCallback.onWebViewMsg(json);
    }

    // ---- the page's bridge ----

    @JavascriptInterface
    public void postMsgToNative(final String jsonData) {
        // Methods marked @JavascriptInterface are called on a WebView background thread. Posting
        // moves the handling to the main thread, where the views may be touched.
        mHandler.post(() -> handleBridgeMessage(jsonData));
    }

    private void handleBridgeMessage(String jsonData) {
        NgWebviewLog.d(TAG, "postMsgToNative: " + jsonData);
        JSONObject json;
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "postMsgToNative JSONException: " + e.getMessage());
            return;
        }
        // optString gives "" for a missing methodId, so such a message falls through to the game.
        // "closeWebView" matches in any case, while "gmbridge_show_notice" must match exactly.
        String methodId = json.optString("methodId");
        if ("closeWebView".equalsIgnoreCase(methodId)) {
            closeWebview("js");
        } else if ("gmbridge_show_notice".equals(methodId)) {
            // The raw message is kept for the posted runnable, which reads it through
            // getOutJumpDialogJsonStr. A second notice arriving before the first runs overwrites
            // it.
            outJumpDialogJsonStr = jsonData;
            mHandler.post(new NgWebviewProxy2$34(this));
        } else {
            callbackToGame(jsonData);
        }
    }

    // ---- what NgWebView asks of the open page ----

    public boolean isNoDisplayedScreen() {
        // This is true before openWebView has run and after closeWebview has removed the layer. A
        // layer hidden with hideFloatView still counts as displayed.
        return mRootView == null || mRootView.getParent() == null;
    }

    public void closeWebview(String from) {
        // The early return makes a repeated close do nothing, so the game gets NGWebViewClose once
        // per open.
        if (isNoDisplayedScreen()) {
            return;
        }
        NgWebviewLog.d(TAG, "closeWebview from: " + from);
        // Queued bridge messages and notice runnables are dropped so none of them runs against the
        // destroyed web view.
        mHandler.removeCallbacksAndMessages(null);
        if (outJumpDialog != null) {
            outJumpDialog.destroy();
            outJumpDialog = null;
        }
        if (mKeyboardUtil != null) {
            mKeyboardUtil.release();
        }
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        // The layer is detached before the web view is destroyed, and detaching is what makes
        // isNoDisplayedScreen true from here on.
        mWebView.destroy();
        if (sInstance == this) {
            sInstance = null;
        }
        callbackToGame(NgWebviewActivity.message("NGWebViewClose", "from", from));
    }

    public void hideFloatView() {
        // Hiding keeps the layer attached, so the lifecycle calls below still reach the page.
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    public void showFloatView() {
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    public void onExecuteJsText(String jsText) {
        mWebView.onExecuteJsText(jsText);
    }

    public void onLoadNewUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void onJsCallback(String cbId, String json) {
        mWebView.onJsCallback(cbId, json);
    }

    /** location "x,y" and size "width,height" in pixels; the view leaves full screen. */
    public void updateSizeAndLocation(String location, String size) {
        int[] xy = NgWebviewActivity.parsePair(location);
        int[] wh = NgWebviewActivity.parsePair(size);
        // Nothing changes when either pair fails to parse (parsePair gave null) or when the layer
        // was never built.
        if (xy == null || wh == null || mRootView == null) {
            NgWebviewLog.e(TAG, "updateSizeAndLocation bad location or size: " + location + " / " + size);
            return;
        }
        // Leaving full screen in the config keeps rootLayoutParams from returning MATCH_PARENT.
        // For example, "10,20" and "640,360" place a 640x360 box with margins 10 and 20.
        mWebViewConfig.setFullScreen(false);
        mKeyboardUtil.setFullScreen(false);
        mRootView.setLayoutParams(rootLayoutParams(xy[0], xy[1], wh[0], wh[1]));
    }

    // ---- the game activity's lifecycle ----

    public void onConfigurationChanged(Configuration configuration) {
        // The display size is read again because a rotation swaps width and height. The keyboard
        // helper is told whether the new orientation is portrait.
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        mDisplayWidth = display.widthPixels;
        mDisplayHeight = display.heightPixels;
        if (mKeyboardUtil != null) {
            mKeyboardUtil.setPortrait(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    public void onResume() {
        if (!isNoDisplayedScreen()) {
            mWebView.onResume();
        }
    }

    public void onStop() {
        // The page is paused on the activity's onStop and resumed in onResume.
        if (!isNoDisplayedScreen()) {
            mWebView.onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isNoDisplayedScreen()) {
            mWebView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        if (isNoDisplayedScreen()) {
            return;
        }
        // The page's own history is used first. The layer closes only when the config supports the
        // back key, and otherwise the key does nothing here.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mWebViewConfig.isSupportBackKey()) {
            closeWebview("back");
        }
    }

    // ---- members NgWebviewProxy2$34 and its inner classes reach ----

    static String getOutJumpDialogJsonStr(NgWebviewProxy2 p) {
        // These static accessors read and set this proxy's private notice state, handler, context
        // and display size for NgWebviewProxy2$34.
        return p.outJumpDialogJsonStr;
    }

    /** The notice's share data goes to the game with the whole notice message. */
    static void handleOutJumpDialogJson(NgWebviewProxy2 p, String json) {
        // This passes through callbackToGame, so it is dropped when the game callback is null.
        p.callbackToGame(json);
    }

    static String getOutJumpRedirectUrl(NgWebviewProxy2 p) {
        return p.outJumpRedirectUrl;
    }

    static void setOutJumpRedirectUrl(NgWebviewProxy2 p, String url) {
        p.outJumpRedirectUrl = url;
    }

    static JSONObject getOutJumpReqShareData(NgWebviewProxy2 p) {
        return p.outJumpReqShareData;
    }

    static void setOutJumpReqShareData(NgWebviewProxy2 p, JSONObject shareData) {
        p.outJumpReqShareData = shareData;
    }

    static Runnable getOutJumpRunnable(NgWebviewProxy2 p) {
        return p.outJumpRunnable;
    }

    static void setOutJumpRunnable(NgWebviewProxy2 p, Runnable runnable) {
        p.outJumpRunnable = runnable;
    }

    static Handler getHandler(NgWebviewProxy2 p) {
        return p.mHandler;
    }

    static Context getActivity(NgWebviewProxy2 p) {
        return p.mContext;
    }

    static boolean isLandscapeDefaultSize(NgWebviewProxy2 p) {
        return p.isLandscapeDefaultSize;
    }

    static void setLandscapeDefaultSize(NgWebviewProxy2 p, boolean value) {
        p.isLandscapeDefaultSize = value;
    }

    static boolean isPortraitDefaultSize(NgWebviewProxy2 p) {
        return p.isPortraitDefaultSize;
    }

    static void setPortraitDefaultSize(NgWebviewProxy2 p, boolean value) {
        p.isPortraitDefaultSize = value;
    }

    static int getDisplayWidth(NgWebviewProxy2 p) {
        return p.mDisplayWidth;
    }

    static int getDisplayHeight(NgWebviewProxy2 p) {
        return p.mDisplayHeight;
    }

    /** The display rotation: 0 and 2 portrait-like, 1 and 3 landscape-like. */
    static int getScreenStatus(NgWebviewProxy2 p) {
        // The value comes from the window manager's default display, so the context must be an
        // Activity here too.
        return ((Activity) p.mContext).getWindowManager().getDefaultDisplay().getRotation();
    }

    static CustomTarget<Drawable> getOutJumpImageTarget(NgWebviewProxy2 p) {
        return p.outJumpImageTarget;
    }

    static void setOutJumpImageTarget(NgWebviewProxy2 p, CustomTarget<Drawable> target) {
        p.outJumpImageTarget = target;
    }

    static RequestManager getRequestManager(NgWebviewProxy2 p) {
        return p.requestManager;
    }

    static void setRequestManager(NgWebviewProxy2 p, RequestManager manager) {
        p.requestManager = manager;
    }
}
