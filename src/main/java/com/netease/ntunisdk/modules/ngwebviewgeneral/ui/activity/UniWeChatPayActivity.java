/*
 * Loads the payment URL passed in the launching intent into a zero-sized WebView and hands
 * pay-scheme and other non-http links to external apps. The WebViewClient sends every navigation
 * through interceptUrl, and on page start and page finish injects the bridge script that getJS
 * reads and caches in localJS. Pages call back through postMsgToNative, exposed as
 * AndroidJSBridge, which can close the NgWebviewActivity instance and then this activity.
 * onWindowFocusChanged finishes the activity the second time it gains focus, which is when the
 * user returns from an external app.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：微信支付web端跳转微信的Activity，主要用于处理微信支付的跳转，以及处理微信返回游戏后的浏览器回退等问题.
 */

public class UniWeChatPayActivity extends Activity {
    /**
     * The first focus gain is the initial display and only clears this flag; any later gain
     * finishes the activity.
     */
    private boolean isFirst = true;
    static final String TAG = UniWeChatPayActivity.class.getSimpleName();
    /**
     * Asset name handed to getJS, which opens it from assets unless UriUtil.isLocalFile reports it
     * as a file path.
     */
    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = null;
        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra("url");
        }

        // finish() does not stop onCreate, so the rest still runs; the later isEmpty check keeps
        // an empty url from being loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
        }

        setContentView(R.layout.activity_uni_we_chat_pay);

        //设置 Activity 全屏
        Window window = getWindow();
        if (null != window) {
            View decorView = window.getDecorView();
            // Hides the navigation bar, and the immersive flag keeps it hidden until the user
            // swipes it back.
            int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(option);
        }

        FrameLayout main = (FrameLayout) findViewById(R.id.main);

        FrameLayout.LayoutParams webLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both sizes are overwritten to 0 so the WebView takes no space; the page only drives
        // redirects and is never visible.
        webLp.width = 0;
        webLp.height = 0;
        WebView web = new WebView(UniWeChatPayActivity.this);
        web.setLayoutParams(webLp);

        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, namely postMsgToNative, to page
        // scripts under the name AndroidJSBridge.
        web.addJavascriptInterface(this, "AndroidJSBridge");
        // Read once up front; both page callbacks retry the read while localJS is still null.
        localJS = getJS(this, NTWKJSBridgeJS);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url:" + url);
                // Returning true stops the WebView from loading a link that interceptUrl has
                // already handed off; false lets it load normally.
                return interceptUrl(url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (null == localJS) {
                    localJS = getJS(UniWeChatPayActivity.this, NTWKJSBridgeJS);
                }
                if (!TextUtils.isEmpty(localJS)) {
                    Log.i(TAG, "onPageStarted getJS success");
                }
                // API 19 and below run the script through a javascript: URL; newer versions use
                // evaluateJavascript and log the returned value.
                if (android.os.Build.VERSION.SDK_INT <= 19) { //4.4
                    //直接调用JS方法
                    web.loadUrl("javascript:" + localJS);
                } else {
                    web.evaluateJavascript(localJS, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            Log.i(TAG, "onPageStarted onReceiveValue finish: " + result);
                        }
                    });
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //加载完成之后需要先检查下是否有注册过NTWKJSBridge，若无仍需添加一遍
                if (null == localJS) {
                    localJS = getJS(UniWeChatPayActivity.this, NTWKJSBridgeJS);
                }
                if (android.os.Build.VERSION.SDK_INT <= 19) { //4.4
                    //do nothing;
                } else {
                    // evaluateJavascript returns its result JSON-encoded, so a defined function
                    // comes back as the quoted string "\"function\"", not the bare word.
                    web.evaluateJavascript("typeof(window." + "postMsgToNative" + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            Log.i(TAG, "typeof(window." + "postMsgToNative" + ") " + result);
                            // If the bridge function is missing after load, for example because
                            // the script injected at page start did not survive, the script is
                            // injected a second time.
                            if (!"\"function\"".equals(result)) {
                                if (!TextUtils.isEmpty(localJS)) {
                                    Log.i(TAG, "onPageFinished getJS success");
                                }
                                web.evaluateJavascript(localJS, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String result) {
                                        Log.i(TAG, "onPageFinished onReceiveValue second: " + result);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        main.addView(web);
        if (!TextUtils.isEmpty(url)) {
            /**Load the URL*/
            web.loadUrl(url);
        }
    }

    /**
     * url拦截 , 尤其是微信支付链接,进行拦截,跳转至本地的微信拉起界面
     *
     * @param url
     * @return
     */
    final boolean interceptUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        char[] b = new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'};//微信api
        String prefix = String.valueOf(b);
        if (url.startsWith(prefix)) {
            /**check weixin client*/
            if (isWxInstall()) {
                /**call weixin client*/
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                return true; //As intercept url
            } else {
                // When the client is absent, a localized message is shown if one exists, the
                // activity finishes, and control falls through to return false.
                String failMsg = LanguageUtil.getStringForLanguageCode(this, R.string.ng_wv_wechat_not_installed);
                if (TextUtils.isEmpty(failMsg)) {

                } else {
                    Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        } else if (!url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            /**
             * FLAG_ACTIVITY_NEW_TASK--在新任务中启动
             * FLAG_ACTIVITY_SINGLE_TOP--若目标Activity已在栈顶则不重复创建
             */
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With no app to handle the scheme, startActivity throws; the error is only logged and
            // the url still counts as intercepted.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG, "startActivity failed with url=" + url);
            }
            return true; //As intercept url
        }
        //else 把url的处理交给该Activity加载的WebView处理
        return false;
    }

    //for ntwk js
    @JavascriptInterface
    public void postMsgToNative(String jsonData) {
        /**根据方法名称-调用相应的接口*/
        Log.d(TAG, "postMsgToNative, json=" + jsonData);
        try {
            // Expects an object like {"methodId":"closeWebView","reqData":{...}}; optString gives
            // "" for a missing key, so messages with any other methodId do nothing.
            JSONObject json = new JSONObject(jsonData);
            String methodId = json.optString("methodId");
            JSONObject reqData = json.optJSONObject("reqData");
            if ("closeWebView".equalsIgnoreCase(methodId)) {
                //Web侧主动关闭的Webview，调用NgWebviewActivity的closeWebview方法
                NgWebviewActivity webviewActiviyInstance = NgWebviewActivity.getInstance();
                if (null == webviewActiviyInstance) {
                    //do nothing
                } else {
                    if (null != reqData) {
                        // The callback data is set before closeWebview is called with "js" as its
                        // argument.
                        webviewActiviyInstance.setCallbackData(reqData.toString());
                        webviewActiviyInstance.closeWebview("js");
                    } else {
                        NgWebviewLog.e(TAG, "postMsgToNative closeWebView reqData is null");
                    }
                }
                // This activity finishes whenever closeWebView arrives, even with no
                // NgWebviewActivity instance or missing reqData.
                finish();
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and nothing is closed.
            NgWebviewLog.e(TAG, "postMsgToNative closeWebView JSONException: " + e.getMessage());
        }
    }

    /**
     * Cached bridge script text; null while reading has failed, which makes the page callbacks try
     * again.
     */
    String localJS;

    /**
     * Copies the whole stream through a 2048-byte buffer into memory; toString decodes the bytes
     * with the platform default charset.
     */
    final String getJS(Context context, String file) {
        NgWebviewLog.d(TAG, "getJS, fileName=" + file);
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            String res = null;
            if (UriUtil.isLocalFile(file)) {
                inputStream = new FileInputStream(file);
            } else {
                inputStream = context.getAssets().open(file);
            }
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            // read returns -1 at end of stream; each chunk writes only the len bytes actually
            // read.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            res = outputStream.toString();
            return res;
        } catch (IOException e) {
            NgWebviewLog.d(TAG, "getJS catch IOException: " + e.getMessage());
            // A read failure yields null rather than throwing, so callers simply retry on the next
            // page event.
            return null; //读取失败时返回null
        } finally {
            // Each stream is closed in its own try so a failure closing one still lets the other
            // close.
            try {
                // closeSilently
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                NgWebviewLog.d(TAG, "getJS outputStream.close() finally IOException: " + e.getMessage());
            }
            try {
                // closeSilently
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                NgWebviewLog.d(TAG, "getJS inputStream.close() finally IOException: " + e.getMessage());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NgWebviewLog.d(TAG, "看这里 " + hasFocus);
        // Example: the activity starts and gains focus (flag cleared), the pay client opens and
        // focus is lost, the user comes back and focus returns, so the activity finishes.
        if (hasFocus) {
            if (isFirst) {
                isFirst = false;
            } else {
                finish();
            }
        }
    }

    private boolean isWxInstall() {
        return this.hasPackageInstalled(this, "com.tencent.mm");
    }

    private boolean hasPackageInstalled(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is not installed; the catch turns that, like
            // any other exception, into false.
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            Log.i(TAG, "hasPackageInstalled, info=" + info);
            return (null != info);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "hasPackageInstalled Exception: " + e.getMessage());
            return false;
        }
    }

}
