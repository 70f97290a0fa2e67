/*
 * Keeps the open activity in the static mInstance, which is set in onCreate only after the config
 * and url check and cleared in onDestroy, so IPCWebViewService can route commands to it. Page
 * messages arrive through the AndroidJSBridge interface and are reposted to mHandler on the main
 * thread. There they are either handled here or passed to sendToGame, which every outgoing message
 * uses. mCallbackData, set by the page's closeWebView or by setCallbackData, rides along in the
 * single NGWebViewClose report that mClosed allows. The out-jump notice keeps its state in fields
 * that NgWebviewActivity$25 reads and writes through the static accessors at the end.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.aidl.IPCWebViewService;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebviewViewGroup;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view as an activity of its own, started by NgWebView with request code 2099 and the
 * config as the "webviewParams" extra. It sizes its window from the config (full screen, or width
 * and height at x, y), shows the optional navigation bar and close button, and answers the page's
 * bridge messages. On close it reports to the game and returns 1099 with closeWebviewSuccess.
 * Messages to the game go straight to NgWebView's callback in the game's process, or through
 * IPCWebViewService when it runs as NgWebviewActivityEx in the web view process.
 */
public class NgWebviewActivity extends Activity {
    private static final String TAG = "NgWebviewActivity";
    public static final int RESULT_HAS_OPEN_CODE = 1099;
    /**
     * Public and static for getInstance; it holds the latest activity that passed the onCreate
     * check, and is null when none is open.
     */
    public static NgWebviewActivity mInstance;

    /** Told by KeyboardUtil when the soft keyboard shows and hides. */
    public interface KeyboardListener {
        void up();

        void down();
    }

    private WebViewConfig mWebviewParams;
    private UniWebView mWebView;
    private KeyboardUtil mKeyboardUtil;
    /**
     * JSON text of the page's reqData, attached to the NGWebViewClose report; it must parse as a
     * JSON object, or the report goes out without it.
     */
    private String mCallbackData;
    /**
     * Set by the first closeWebview, so back, the buttons, the page and the game cannot report or
     * finish twice.
     */
    private boolean mClosed;
    /**
     * Main-looper handler for bridge messages and the out-jump task; onDestroy clears its queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Screen size in pixels, refreshed on each configuration change and read by the out-jump
     * notice.
     */
    private int mDisplayWidth, mDisplayHeight;

    // the page's out-jump notice (gmbridge_show_notice), shown by NgWebviewActivity$25
    private String outJumpDialogJsonStr;
    private String outJumpDialogRedirectUrl;
    private JSONObject outJumpDialogReqShareData;
    private OutJumpDialog outJumpDialog;
    /**
     * Flags and runnable owned by the out-jump notice code, reached only through the accessors
     * below.
     */
    private boolean isLandscapeDefaultSize, isPortraitDefaultSize;
    private Runnable outJumpRunnable;

    public static NgWebviewActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebviewParams = getIntent().getParcelableExtra("webviewParams");
        // Without a config or url there is nothing to load, so the activity finishes before
        // mInstance is set, and mInstance stays as it was.
        if (mWebviewParams == null || TextUtils.isEmpty(mWebviewParams.getUrl())) {
            NgWebviewLog.e(TAG, "webviewParams or url is empty");
            finish();
            return;
        }
        mInstance = this;
        NgWebviewLog.d(TAG, "onCreate webviewParams: " + mWebviewParams);
        LanguageUtil.init(this, mWebviewParams);
        ModelAdapterUtil.init(mWebviewParams);
        // Orientation 1 locks to either landscape by the sensor and 2 to either portrait; any
        // other value keeps the activity's declared orientation.
        if (mWebviewParams.getOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (mWebviewParams.getOrientation() == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        readDisplaySize();
        // x, y, width and height only take effect when fullScreen is false.
        applyWindowSize(mWebviewParams.getX(), mWebviewParams.getY(), mWebviewParams.getWidth(), mWebviewParams.getHeight());

        FrameLayout root = new UniWebviewViewGroup(this);
        // A colour that Color.parseColor rejects is logged, and the root keeps its default
        // background.
        if (!TextUtils.isEmpty(mWebviewParams.getBackgroundColor())) {
            try {
                root.setBackgroundColor(Color.parseColor(mWebviewParams.getBackgroundColor()));
            } catch (IllegalArgumentException e) {
                NgWebviewLog.e(TAG, "backgroundColor: " + e.getMessage());
            }
        }
        mWebView = new UniWebView(this, mWebviewParams);
        // The page sees this activity as window.AndroidJSBridge; only its @JavascriptInterface
        // methods, here postMsgToNative, can be called from script.
        mWebView.addJavascriptInterface(this, "AndroidJSBridge");
        // The value a run script returns goes back to the game as
        // {"methodId":"NGWebViewExecuteJSText","result":...}.
        mWebView.setJsRunner(result -> sendToGame(message("NGWebViewExecuteJSText", "result", result)));
        FrameLayout.LayoutParams webLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (mWebviewParams.isNavigationBarVisible()) {
            // The web view's top margin equals the 44dp bar, so the bar does not cover the page.
            int barHeight = SizeUtil.dpToPx(this, 44);
            root.addView(createNavigationBar(this, mWebView, v -> closeWebview("navigationBar")),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
            webLp.topMargin = barHeight;
        }
        root.addView(mWebView, webLp);
        // Added after the web view, so FrameLayout draws the close button on top of the page.
        if (mWebviewParams.isCloseButtonVisible()) {
            root.addView(createCloseButton(this, mWebviewParams, v -> closeWebview("closeButton")));
        }
        setContentView(root);
        mKeyboardUtil = KeyboardUtil.assistActivity(this, mWebView, new KeyboardListener() {
            @Override
            public void up() {
                NgWebviewLog.d(TAG, "keyboard up");
            }

            @Override
            public void down() {
                NgWebviewLog.d(TAG, "keyboard down");
            }
        });
        mKeyboardUtil.setIsFullScreen(mWebviewParams.isFullScreen());
        mWebView.loadUrl(mWebviewParams.getUrl());
    }

    private void readDisplaySize() {
        DisplayMetrics display = getResources().getDisplayMetrics();
        mDisplayWidth = display.widthPixels;
        mDisplayHeight = display.heightPixels;
    }

    /** Full screen, or a window of width x height at x, y over the game. */
    private void applyWindowSize(int x, int y, int width, int height) {
        Window window = getWindow();
        // Full screen ignores the given x, y, width and height.
        if (mWebviewParams.isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return;
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        // TOP|START makes x and y offsets from the top-left corner (top-right in right-to-left
        // layouts); e.g. x=100, y=50 puts the window 100px in and 50px down.
        attrs.gravity = Gravity.TOP | Gravity.START;
        attrs.x = x;
        attrs.y = y;
        attrs.width = width;
        attrs.height = height;
        window.setAttributes(attrs);
    }

    /** The bar the GM pages get: back through the page history on the left, close on the right. */
    public static View createNavigationBar(android.content.Context context, final UniWebView webView,
                                           View.OnClickListener onClose) {
        RelativeLayout bar = new RelativeLayout(context);
        bar.setId(R.id.top_navigation_bar);
        bar.setBackgroundColor(Color.parseColor("#FF303030"));
        Button back = new Button(context);
        back.setText(R.string.ng_wv_back);
        // Back only steps through page history; with no history it does nothing and never closes.
        back.setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_START);
        bar.addView(back, backLp);
        Button close = new Button(context);
        close.setText(R.string.ng_wv_close);
        close.setOnClickListener(onClose);
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        bar.addView(close, closeLp);
        return bar;
    }

    /** The close button at closeBtnOriginX/Y of the given size (40dp when none is given). */
    public static View createCloseButton(android.content.Context context, WebViewConfig config, View.OnClickListener onClose) {
        Button close = new Button(context);
        close.setText(R.string.ng_wv_close);
        close.setOnClickListener(onClose);
        // A width or height of 0 or less falls back to 40dp; e.g. width 120 and height 0 give a
        // button 120px wide and 40dp high.
        int defaultSize = SizeUtil.dpToPx(context, 40);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                config.getCloseBtnOriginWidth() > 0 ? config.getCloseBtnOriginWidth() : defaultSize,
                config.getCloseBtnOriginHeight() > 0 ? config.getCloseBtnOriginHeight() : defaultSize);
        // The margins place the button's top-left corner at closeBtnOriginX, closeBtnOriginY
        // within the root.
        lp.leftMargin = config.getCloseBtnOriginX();
        lp.topMargin = config.getCloseBtnOriginY();
        close.setLayoutParams(lp);
        return close;
    }

    /** "x,y" or "w,h", with or without brackets or braces; null when it is not two numbers. */
    public static int[] parsePair(String pair) {
        if (TextUtils.isEmpty(pair)) {
            return null;
        }
        // Strips brackets, braces, parentheses and whitespace first; e.g. "[100, 200.7]" becomes
        // "100,200.7" and then {100, 200}.
        String[] parts = pair.replaceAll("[\\[\\]{}()\\s]", "").split(",");
        // "1,2,3" gives three parts and "5," only one, since split drops a trailing empty part;
        // both return null.
        if (parts.length != 2) {
            return null;
        }
        try {
            // Decimals truncate toward zero, e.g. -3.9 gives -3; an empty part, as in ",5", fails
            // here and returns null.
            return new int[]{(int) Float.parseFloat(parts[0]), (int) Float.parseFloat(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * With a null key only methodId is written; a null value leaves that key out, since
     * JSONObject.put with null removes the mapping.
     */
    public static String message(String methodId, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", methodId);
            if (key != null) {
                json.put(key, value);
            }
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "message JSONException: " + e.getMessage());
        }
        return json.toString();
    }

    // ---- the page's bridge ----

    @JavascriptInterface
    public void postMsgToNative(final String jsonData) {
        // Bridge calls arrive on a web view thread, not the main thread, so handling is posted to
        // mHandler; messages are handled in the order they arrive.
        mHandler.post(() -> handleBridgeMessage(jsonData));
    }

    private void handleBridgeMessage(String jsonData) {
        NgWebviewLog.d(TAG, "postMsgToNative: " + jsonData);
        JSONObject json;
        try {
            // Text that is not a JSON object is logged and dropped.
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "postMsgToNative JSONException: " + e.getMessage());
            return;
        }
        String methodId = json.optString("methodId");
        // Matched ignoring case, unlike the other ids; reqData, when present, is stored before
        // closing so the NGWebViewClose report carries it.
        if ("closeWebView".equalsIgnoreCase(methodId)) {
            JSONObject reqData = json.optJSONObject("reqData");
            if (reqData != null) {
                setCallbackData(reqData.toString());
            }
            closeWebview("js");
        } else if ("gmbridge_show_notice".equals(methodId)) {
            // The raw message is stored for NgWebviewActivity$25, which reads it through
            // access$2900 when the posted task runs on a later main-loop turn.
            outJumpDialogJsonStr = jsonData;
            mHandler.post(new NgWebviewActivity$25(this));
        } else {
            // Any other methodId goes to the game unchanged, as the same text the page sent.
            sendToGame(jsonData);
        }
    }

    /** Same process (or single instance): straight to the game's callback; else over IPC. */
    private void sendToGame(String json) {
        // The IPC route is taken only when both flags are false.
        if (mWebviewParams.isSingleProcess() || mWebviewParams.isSingleInstance()) {
            callbackToGame(json);
        } else {
            handleIPC(json);
        }
    }

    private void callbackToGame(String json) {
        WebViewCallback callback = NgWebView.getInst().getWebViewCallback();
        // If the game has set no callback, the message is lost and only logged.
        if (callback == null) {
            NgWebviewLog.e(TAG, "webview callback is null, dropped: " + json);
            return;
        }
        callback.onWebViewMsg(json);
    }

    public void handleIPC(String json) {
        // callGame returns false when no game process has registered or the call throws; the
        // message is then logged and lost.
        if (!IPCWebViewService.callGame(json)) {
            NgWebviewLog.e(TAG, "handleIPC no game bound, dropped: " + json);
        }
    }

    // ---- what NgWebView (or IPCWebViewService) asks of the open page ----

    public void setCallbackData(String callbackData) {
        // Replaces any earlier value; closeWebview parses it as a JSON object.
        mCallbackData = callbackData;
    }

    public void closeWebview(String from) {
        // Later calls return at once, so a second close from a button, the back key or the game
        // sends nothing.
        if (mClosed) {
            return;
        }
        mClosed = true;
        NgWebviewLog.d(TAG, "closeWebview from: " + from);
        JSONObject closed = new JSONObject();
        try {
            closed.put("methodId", "NGWebViewClose");
            closed.put("from", from);
            // If mCallbackData is not a JSON object, the JSONException skips only reqData, because
            // methodId and from are already in, e.g. {"methodId":"NGWebViewClose","from":"js"}.
            if (mCallbackData != null) {
                closed.put("reqData", new JSONObject(mCallbackData));
            }
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "closeWebview JSONException: " + e.getMessage());
        }
        // The report goes out before finish, while the activity still has the config that picks
        // the route.
        sendToGame(closed.toString());
        Intent data = new Intent();
        data.putExtra("closeWebviewSuccess", true);
        // The starter sees resultCode 1099 and the closeWebviewSuccess extra in its
        // onActivityResult.
        setResult(RESULT_HAS_OPEN_CODE, data);
        finish();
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

    /** location "x,y" and size "width,height" in pixels; the page leaves full screen. */
    public void updateSizeAndLocation(String location, String size) {
        // Both pairs must parse, e.g. location "10,20" and size "800,600"; otherwise nothing
        // changes.
        int[] xy = parsePair(location);
        int[] wh = parsePair(size);
        if (xy == null || wh == null) {
            NgWebviewLog.e(TAG, "updateSizeAndLocation bad location or size: " + location + " / " + size);
            return;
        }
        // fullScreen is turned off first because applyWindowSize would otherwise take its
        // full-screen branch and ignore the new numbers.
        mWebviewParams.setFullScreen(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyWindowSize(xy[0], xy[1], wh[0], wh[1]);
    }

    // ---- lifecycle ----

    @Override
    public void onBackPressed() {
        // Back steps through page history first; with none, it closes only when the config allows
        // the back key (or is missing), and otherwise does nothing.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mWebviewParams == null || mWebviewParams.isSupportBackKey()) {
            closeWebview("back");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            // Every activity result is also handed to the web view.
            mWebView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mWebView != null) {
            mWebView.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the cached display size is refreshed; the window keeps its size and position.
        readDisplaySize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mInstance is cleared only when it is still this activity, so a newer instance that was
        // created first is kept.
        if (mInstance == this) {
            mInstance = null;
        }
        // Drops queued bridge messages and out-jump tasks, so none runs against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        if (outJumpDialog != null) {
            outJumpDialog.destroy();
        }
        if (mKeyboardUtil != null) {
            mKeyboardUtil.release();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    // ---- members NgWebviewActivity$25 and its inner classes reach ----

    static WebViewConfig access$100(NgWebviewActivity a) {
        // Each accessor here reads one private field for NgWebviewActivity$25; those whose names
        // end in 02 store the value and return it, so callers can use the assignment as an
        // expression.
        return a.mWebviewParams;
    }

    static void access$1600(NgWebviewActivity a, String json) {
        // Goes straight to the game's WebViewCallback, skipping the IPC route that sendToGame
        // might choose.
        a.callbackToGame(json);
    }

    /** The screen status: the display rotation, 0 and 2 portrait-like, 1 and 3 landscape-like. */
    static int access$2500(NgWebviewActivity a) {
        return a.getWindowManager().getDefaultDisplay().getRotation();
    }

    static String access$2900(NgWebviewActivity a) {
        return a.outJumpDialogJsonStr;
    }

    static String access$3000(NgWebviewActivity a) {
        return a.outJumpDialogRedirectUrl;
    }

    static String access$3002(NgWebviewActivity a, String url) {
        return a.outJumpDialogRedirectUrl = url;
    }

    static JSONObject access$3100(NgWebviewActivity a) {
        return a.outJumpDialogReqShareData;
    }

    static JSONObject access$3102(NgWebviewActivity a, JSONObject shareData) {
        return a.outJumpDialogReqShareData = shareData;
    }

    static OutJumpDialog access$3200(NgWebviewActivity a) {
        return a.outJumpDialog;
    }

    static OutJumpDialog access$3202(NgWebviewActivity a, OutJumpDialog dialog) {
        return a.outJumpDialog = dialog;
    }

    static boolean access$3300(NgWebviewActivity a) {
        return a.isLandscapeDefaultSize;
    }

    static boolean access$3302(NgWebviewActivity a, boolean value) {
        return a.isLandscapeDefaultSize = value;
    }

    static int access$3400(NgWebviewActivity a) {
        // Pixel sizes from the last readDisplaySize, that is, from onCreate or the latest
        // configuration change.
        return a.mDisplayWidth;
    }

    static int access$3500(NgWebviewActivity a) {
        return a.mDisplayHeight;
    }

    static boolean access$3600(NgWebviewActivity a) {
        return a.isPortraitDefaultSize;
    }

    static boolean access$3602(NgWebviewActivity a, boolean value) {
        return a.isPortraitDefaultSize = value;
    }

    static Runnable access$3700(NgWebviewActivity a) {
        return a.outJumpRunnable;
    }

    static Runnable access$3702(NgWebviewActivity a, Runnable runnable) {
        return a.outJumpRunnable = runnable;
    }

    /**
     * The same main-looper handler the bridge uses, so tasks posted here are also cleared in
     * onDestroy.
     */
    static Handler access$3800(NgWebviewActivity a) {
        return a.mHandler;
    }
}
