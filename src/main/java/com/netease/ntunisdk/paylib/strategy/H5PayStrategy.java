/*
 * Runs an H5 payment request in one of two modes, chosen by H5PayHelper.parsePaymentRequest. A
 * real payment hands the request and a registered callback id to UniH5PayActivity. A preload loads
 * the page in a WebView held by this strategy and reports load success or failure through the
 * callback. The preloaded WebView is the only state shared between calls: each new preload
 * destroys the previous one, and release destroys the current one. Invalid input is reported
 * through callback.onFailure rather than thrown.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.H5PayHelper;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;

/**
 * H5支付策略实现
 *
 * <p>此类实现了H5支付策略，负责处理 {@link H5PayParams} 参数对象并执行H5支付流程。
 * 支持预加载WebView功能。
 */
public class H5PayStrategy extends PaymentStrategyWrapper<H5PayParams> {
    
    private static final String TAG = "H5PayStrategy";
    private static final String VERSION = "1.0.5";
    private static final int VERSIONCODE = 105;
    
    // 预加载WebView相关变量
    private H5PayWebView preloadWebView;
    
    /**
     * 构造函数
     *
     * @param config 支付配置
     */
    public H5PayStrategy(PaymentConfig config) {
        super(config);
    }
    

    /**
     * 启动H5支付
     *
     * @param context 上下文
     * @param request 支付请求
     * @param callback 支付回调
     */
    @Override
    public void pay(Context context, final PaymentRequest<H5PayParams> request, PaymentCallback callback) {
        // 检查参数
        if (context == null || request == null) {
            // With a null callback, failures are silently dropped; every failure path in this
            // class checks the callback the same way.
            if (callback != null) {
                callback.onFailure(ErrorResult.requestParamsIsNull("Invalid parameters"));
            }
            return;
        }

        // The raw request params must yield a non-empty "url" entry; toRequestParams is called
        // once for each check in this condition.
        if ((request.getParams() == null || request.getParams().toRequestParams() == null
                || TextUtils.isEmpty((CharSequence) request.getParams().toRequestParams().get("url")))) {
            if (callback != null) {
                callback.onFailure( ErrorResult.requestParamsIsNull("Invalid parameters"));
            }
            return;
        }

        // Parsing happens only after the url check, so parsePaymentRequest never sees a request
        // without a raw url.
        H5PayHelper.PaymentRequestParseResult result = H5PayHelper.parsePaymentRequest(context, request);

        // Preload mode is given the application context rather than the caller's, so everything it
        // passes on lives as long as the app.
        if (result.isPreloadMode) {
            // 预加载模式
            handlePreloadRequest(context.getApplicationContext(), request, callback, result);
        } else {
            // 实际支付模式，启动UniH5PayActivity
            Intent intent = new Intent(context, UniH5PayActivity.class);

            // 注册回调，通过Intent传递回调ID
            String callbackId = null;
            // The callback is kept in CallbackManager and only the id it returns goes into the
            // Intent; with no callback, the extra is put as null.
            if (callback != null) {
                callbackId = CallbackManager.getInstance().registerCallback(callback);
            }

            // 将payment request对象序列化后传递给新Activity
            intent.putExtra("h5_payment_request", request);
            intent.putExtra("isDebug", isDebug());
            intent.putExtra("paymentCallbackId", callbackId);

            // The activity is always launched on the main thread. A caller on any other thread has
            // the launch posted to the main looper, and in that case pay returns before the
            // activity starts.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 已经在主线程，直接启动
                HookManager.startActivity(context, intent);
            } else {
                // 不在主线程，切换到主线程启动
                final Context startContext = context;
                final Intent startIntent = intent;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HookManager.startActivity(startContext, startIntent);
                    }
                });
            }
        }
    }

    /**
     * 预加载模式：创建WebView并预加载支付页面，结果通过回调返回
     */
    private void handlePreloadRequest(Context context, final PaymentRequest<H5PayParams> request,
                                      final PaymentCallback callback, H5PayHelper.PaymentRequestParseResult result) {
        try {
            LogHelper.d(TAG, "Starting preload WebView");

            // result.url is the parsed URL, not the raw "url" param checked in pay, so it is
            // checked for emptiness again here.
            if (TextUtils.isEmpty(result.url)) {
                if (callback != null) {
                    callback.onFailure(ErrorResult.requestParamsIsNull("URL is empty"));
                }
                return;
            }

            // 销毁之前可能存在的预加载WebView
            if (preloadWebView != null) {
                // Only one preload WebView is kept. The old one is destroyed before the field is
                // replaced, so it is not left alive without a reference.
                preloadWebView.onDestroy();
            }

            // 创建新的预加载WebView
            preloadWebView = new H5PayWebView();
            // Client logging is reinitialised with the parsed request data on every preload,
            // before the page load starts.
            H5PaymentClientLog.init(H5PayHelper.initializeUploadMap(context, result));

            // 配置WebView
            H5PayHelper.configureWebViewUserAgent(preloadWebView, context, result.gameid,
                result.channel, context.getPackageName(), result.udid);

            // 添加自定义参数到URL
            String finalUrl = H5PayHelper.addCustomParams(result.url, result.uni_transaction_id,
                result.transid, result.base_version, result.channel_version,
                result.channel_uni_version, result.urlCustomParams);


            // 执行预加载
            H5PayHelper.handlePreloadWebView(context, preloadWebView, finalUrl,
                isDebug(), result.loadTimeout, new PreloadCallback() {
                // A successful load is reported as a payment success with a fixed message, though
                // no payment has taken place at this point.
                @Override
                public void onPreloadSuccess(String url, long loadTime) {
                    if (callback != null) {
                        callback.onSuccess(PaymentResult.paymentSuccess("预加载成功"));
                    }
                }

                @Override
                public void onPreloadFailed(String url, int errorCode, String errorMessage) {
                    // Load failures become h5LoadFailError, which is distinct from the
                    // unknownError used for exceptions below.
                    if (callback != null) {
                        callback.onFailure(ErrorResult.h5LoadFailError("预加载失败:" + errorMessage));
                    }
                }
            });

        } catch (Exception e) {
            // Any exception thrown while setting up or starting the preload is logged and turned
            // into an unknownError callback instead of escaping pay.
            LogHelper.e(TAG, "Error during preload", e);
            if (callback != null) {
                callback.onFailure(ErrorResult.unknownError("Error during preload: " + e.getMessage()));
            }
        }
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    @Override
    public String getVersion() {
        return VERSION;
    }
    
    /**
     * 释放资源
     */
    @Override
    public void release() {
        // 清理预加载WebView资源
        if (preloadWebView != null) {
            // Nulling the field after destroy keeps a later release or preload from destroying the
            // same WebView twice.
            preloadWebView.onDestroy();
            preloadWebView = null;
        }
    }

}
