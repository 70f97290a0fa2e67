/*
 * The cashier runs as a small state machine on the main thread. onCreate parses the intent's
 * request, builds the web view with its bridge, user agent and URL interceptor, and loads the
 * cashier page. A bridge pay call goes through startPay, which checks the origin and params,
 * stores pendingCallbackUrl and hands off to a processor. Either an onPause/onResume pair or the
 * interceptor seeing callback_url then triggers queryResult. That method reads the order state on
 * a worker thread and posts the answer back through handler. Every exit goes through finishWith.
 */
package com.netease.ntunisdk.paylib.h5;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessor;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessorFactory;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.CallbackManager;
import com.netease.ntunisdk.paylib.track.H5PaymentClientLog;
import com.netease.yyslscn.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The H5 cashier. Shows the cashier page of the request in extra h5_payment_request; the page calls the bridge
 * UniPayBridge: pay(json) with pay_type, pay_url and callback_url hands the payment to the processor of that type,
 * close() gives up. Once the payment is back (the pay app returned, or the pay page went on to callback_url) the
 * order's state is read from callback_url ({"status":"paid"|...}) and the callback under extra paymentCallbackId
 * hears it. Back, or leaving in any other way, reports USER_CANCEL; a re-created cashier keeps the callback.
 */
public class UniH5PayActivity extends Activity {
    private static final String TAG = "UniH5PayActivity";
    public static final String BRIDGE_NAME = "UniPayBridge";

    /**
     * Bound to the main looper, so the result handling runs on the UI thread; onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private H5PayWebView payWebView;
    private H5PayHelper.PaymentRequestParseResult request;
    private String callbackId;
    /**
     * Stays null until startPay succeeds; both the resume check and the interceptor need it.
     */
    private String pendingCallbackUrl;
    /**
     * Set only when a payment is pending, so pauses before any payment do not start a query on
     * resume.
     */
    private boolean awaitingReturn;
    /**
     * Keeps the interceptor and onResume from running two queries for one payment.
     */
    private boolean queryRunning;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackId = getIntent().getStringExtra("paymentCallbackId");
        PaymentRequest<H5PayParams> paymentRequest =
                (PaymentRequest<H5PayParams>) getIntent().getSerializableExtra("h5_payment_request");
        // Fails before any web view exists, so payWebView stays null, which onDestroy allows for.
        if (paymentRequest == null || paymentRequest.getParams() == null) {
            finishWith(null, ErrorResult.requestParamsIsNull("no payment request"));
            return;
        }
        request = H5PayHelper.parsePaymentRequest(this, paymentRequest);
        // Logging is set up before the first H5PaymentClientLog.log call.
        H5PaymentClientLog.init(H5PayHelper.initializeUploadMap(this, request));

        payWebView = new H5PayWebView();
        // The user agent is set before any load, so the first request already carries it.
        H5PayHelper.configureWebViewUserAgent(payWebView, this, request.gameid, request.channel, getPackageName(),
                request.udid);
        WebView webView = payWebView.getWebView(this);
        // Registered before the first load, so the cashier page sees UniPayBridge.
        webView.addJavascriptInterface(new PayBridge(), BRIDGE_NAME);
        payWebView.setUrlInterceptor(new H5PayWebView.UrlInterceptor() {
            @Override
            public boolean intercept(String url) {
                if (pendingCallbackUrl != null && url.startsWith(pendingCallbackUrl)) {
                    queryResult();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);

        // Order fields and custom params go on the cashier URL.
        String url = H5PayHelper.addCustomParams(request.url, request.uni_transaction_id, request.transid,
                request.base_version, request.channel_version, request.channel_uni_version, request.urlCustomParams);
        H5PayHelper.handlePreloadWebView(this, payWebView, url, getIntent().getBooleanExtra("isDebug", false),
                request.loadTimeout, new PreloadCallback() {
                    @Override
                    public void onPreloadSuccess(String url, long loadTime) {
                        H5PaymentClientLog.log("cashier_loaded", loadTime + "ms");
                    }

                    @Override
                    public void onPreloadFailed(String url, int errorCode, String errorMessage) {
                        H5PaymentClientLog.log("cashier_load_failed", errorCode + " " + errorMessage);
                        // Without doLoadFailCb a failed load is only logged and the cashier stays
                        // open.
                        if (request.doLoadFailCb) {
                            finishWith(null, ErrorResult.h5LoadFailError(errorMessage));
                        }
                    }
                });
    }

    /** Opens a pay page in the cashier's web view (processors that pay inside it). */
    public void loadPayPage(String payUrl) {
        // The web view is null until onCreate has built it.
        if (payWebView != null && payWebView.getWebView() != null) {
            payWebView.getWebView().loadUrl(payUrl);
        }
    }

    /** Whether the web view currently shows a page of the cashier's own origin. */
    private boolean isCashierPage() {
        WebView webView = payWebView != null ? payWebView.getWebView() : null;
        String current = webView != null ? webView.getUrl() : null;
        // Before the first page has loaded, getUrl is null and nothing counts as the cashier.
        if (current == null || request == null || request.url == null) {
            return false;
        }
        Uri currentUri = Uri.parse(current);
        Uri cashierUri = Uri.parse(request.url);
        return TextUtils.equals(currentUri.getScheme(), cashierUri.getScheme())
                && TextUtils.equals(currentUri.getAuthority(), cashierUri.getAuthority());
    }

    private void startPay(String json) {
        // pay calls from a page of another origin are logged and ignored.
        if (!isCashierPage()) {
            LogHelper.e(TAG, "pay", new IllegalStateException("pay called outside the cashier page"));
            return;
        }
        try {
            JSONObject params = new JSONObject(json);
            String payType = params.optString("pay_type");
            String payUrl = params.optString("pay_url");
            String callbackUrl = params.optString("callback_url");
            H5PaymentProcessor processor = H5PaymentProcessorFactory.getInstance().getProcessor(payType);
            // optString gives "" for missing keys, so a missing pay_url or callback_url is
            // rejected here as well.
            if (processor == null || TextUtils.isEmpty(payUrl) || TextUtils.isEmpty(callbackUrl)) {
                Toast.makeText(this, R.string.paylib_pay_type_unsupported, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!processor.checkPaymentEnvironment(this)) {
                Toast.makeText(this, R.string.paylib_pay_app_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            H5PaymentClientLog.log("pay", payType);
            // Stored before processPay, so the pause that follows, or a redirect to callback_url,
            // can trigger the query.
            pendingCallbackUrl = callbackUrl;
            processor.processPay(this, payUrl, request.gameid, callbackUrl);
        } catch (Exception e) {
            LogHelper.e(TAG, "pay", e);
            Toast.makeText(this, R.string.paylib_pay_type_unsupported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for a pay app pauses the cashier; once a payment is pending, the next resume
        // reads the result.
        awaitingReturn = pendingCallbackUrl != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingReturn) {
            awaitingReturn = false;
            queryResult();
        }
    }

    /** Reads the order's state from the pending callback url off the main thread. */
    private void queryResult() {
        // A trigger that arrives while a query is running, or when no payment is pending, is
        // dropped.
        if (queryRunning || pendingCallbackUrl == null) {
            return;
        }
        queryRunning = true;
        // The URL is captured, so the worker thread uses the URL that was current at the start.
        final String resultUrl = pendingCallbackUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(resultUrl).openConnection();
                    // The connect and read steps each allow 10 seconds.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        // For {"status":"pending"} the order ends as PAYMENT_NOT_PAID (code 7)
                        // with the message "pending". A body without status gives "", which also
                        // ends as not paid.
                        status = new JSONObject(out.toString("UTF-8")).optString("status");
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "query result", e);
                    // Any network or JSON failure leaves the status null, which is reported as
                    // UNKNOWN_ERROR.
                    status = null;
                }
                final String finalStatus = status;
                // The outcome is posted back to the main thread, where the fields and finishWith
                // are used.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before finishing, so the flag is clear however the outcome turns
                        // out.
                        queryRunning = false;
                        H5PaymentClientLog.log("result", String.valueOf(finalStatus));
                        if ("paid".equals(finalStatus)) {
                            finishWith(PaymentResult.paymentSuccess("paid"), null);
                        } else if (finalStatus == null) {
                            finishWith(null, ErrorResult.unknownError("order state unknown"));
                        } else {
                            finishWith(null, new ErrorResult(ErrorCode.PAYMENT_NOT_PAID, finalStatus));
                        }
                    }
                });
            }
        }).start();
    }

    /** The callback hears the outcome (once) and the cashier closes. */
    private void finishWith(PaymentResult result, ErrorResult error) {
        // Each exit comes through here, often twice: an outcome, then onDestroy's cancel. Delivery
        // relies on removeCallback yielding the callback only the first time.
        PaymentCallback callback = CallbackManager.getInstance().removeCallback(callbackId);
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(error);
            }
        }
        // A repeated call does not call finish a second time.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishWith reports the cancel and closes the activity.
        finishWith(null, new ErrorResult(ErrorCode.USER_CANCEL, null));
    }

    @Override
    protected void onDestroy() {
        // Drops any pending result post, so none runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Only a real finish reports the cancel; re-creation for a configuration change keeps the
        // callback for the new instance.
        if (isFinishing()) {
            finishWith(null, new ErrorResult(ErrorCode.USER_CANCEL, null));
        }
        if (payWebView != null) {
            // payWebView is null when onCreate failed early.
            payWebView.onDestroy();
        }
        super.onDestroy();
    }

    /** What the cashier page calls. */
    public class PayBridge {
        /**
         * JavaScript interface methods run on a WebView background thread, so the work moves to
         * the UI thread.
         */
        @JavascriptInterface
        public void pay(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPay(json);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A close from the page counts as the user cancelling.
                    finishWith(null, new ErrorResult(ErrorCode.USER_CANCEL, null));
                }
            });
        }
    }
}
