/*
 * Stateless helpers that the cashier calls in order. parsePaymentRequest flattens H5PayParams and
 * splits the known fields from the custom URL params. initializeUploadMap builds the logging
 * fields from that result, and configureWebViewUserAgent tags the web view's user agent.
 * addCustomParams builds the final URL, and handlePreloadWebView installs a PayWebViewClient and
 * starts the load.
 */
package com.netease.ntunisdk.paylib.h5;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.h5.webview.H5PayWebView;
import com.netease.ntunisdk.paylib.h5.webview.PayWebViewClient;
import com.netease.ntunisdk.paylib.h5.webview.PreloadCallback;
import com.netease.ntunisdk.paylib.log.LogHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the H5 payment does with a request: reads its params, builds the page's url and user agent, and loads the
 * page (for the cashier or as a preload) within its time limit.
 */
public class H5PayHelper {
    private static final String TAG = "H5PayHelper";
    public static final String UA_NAME = "UniPayment";
    /**
     * Also sent as sdk_version in the upload map.
     */
    public static final String UA_VERSION = "1.0.5";

    /**
     * A request's params: the extra params gameid, channel, udid (else the device's ANDROID_ID) and the order
     * fields are read; the other extra params go on the page's url as they are.
     */
    public static class PaymentRequestParseResult {
        public String url;
        public long loadTimeout;
        public boolean isPreloadMode;
        public boolean doLoadFailCb;
        public String gameid;
        public String channel;
        public String udid;
        public String uni_transaction_id;
        public String transid;
        public String base_version;
        public String channel_version;
        public String channel_uni_version;
        public final Map<String, String> urlCustomParams = new LinkedHashMap<>();
    }

    public static PaymentRequestParseResult parsePaymentRequest(Context context, PaymentRequest<H5PayParams> request) {
        // Copied into a mutable map because each known key is removed as it is read; whatever
        // remains afterwards becomes the custom URL params.
        Map<String, Object> params = new HashMap<>(request.getParams().toRequestParams());
        PaymentRequestParseResult result = new PaymentRequestParseResult();
        result.url = (String) params.remove(H5PayParams.KEY_URL);
        // These casts rely on toRequestParams always putting a Long and three Booleans under these
        // keys; the values are unboxed.
        result.loadTimeout = (Long) params.remove(H5PayParams.KEY_LOAD_TIMEOUT);
        result.isPreloadMode = (Boolean) params.remove(H5PayParams.KEY_PRELOAD);
        result.doLoadFailCb = (Boolean) params.remove(H5PayParams.KEY_DO_LOAD_FAIL_CB);
        // Known order and game fields are removed whether or not they were set; absent ones stay
        // null.
        result.gameid = (String) params.remove("gameid");
        result.channel = (String) params.remove("channel");
        result.udid = (String) params.remove("udid");
        result.uni_transaction_id = (String) params.remove("uni_transaction_id");
        result.transid = (String) params.remove("transid");
        result.base_version = (String) params.remove("base_version");
        result.channel_version = (String) params.remove("channel_version");
        result.channel_uni_version = (String) params.remove("channel_uni_version");
        // An empty or absent udid falls back to the device's ANDROID_ID.
        if (TextUtils.isEmpty(result.udid)) {
            result.udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Leftover entries keep their keys: an extra param ("lang", "en") later appears on the
            // URL as lang=en.
            result.urlCustomParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return result;
    }

    public static Map<String, String> initializeUploadMap(Context context, PaymentRequestParseResult result) {
        // Insertion order is kept, and null fields are stored as null.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("gameid", result.gameid);
        map.put("channel", result.channel);
        map.put("udid", result.udid);
        map.put("package_name", context.getPackageName());
        map.put("transid", result.transid);
        map.put("uni_transaction_id", result.uni_transaction_id);
        map.put("sdk_version", UA_VERSION);
        return map;
    }

    public static void configureWebViewUserAgent(H5PayWebView payWebView, Context context, String gameid,
                                                 String channel, String packageName, String udid) {
        WebSettings settings = payWebView.getWebView(context).getSettings();
        // Appended to the default agent, for example "... UniPayment/1.0.5 gameid/g1 channel/c1
        // package_name/com.x udid/u1"; a null value prints as "null".
        settings.setUserAgentString(settings.getUserAgentString() + " " + UA_NAME + "/" + UA_VERSION
                + " gameid/" + gameid + " channel/" + channel + " package_name/" + packageName + " udid/" + udid);
    }

    /**
     * The url with the order fields that are set and the custom params added as query params.
     */
    public static String addCustomParams(String url, String uniTransactionId, String transid, String baseVersion,
                                         String channelVersion, String channelUniVersion,
                                         Map<String, String> customParams) {
        // The existing query is kept, and appendQueryParameter encodes each value.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendIfSet(builder, "uni_transaction_id", uniTransactionId);
        appendIfSet(builder, "transid", transid);
        appendIfSet(builder, "base_version", baseVersion);
        appendIfSet(builder, "channel_version", channelVersion);
        appendIfSet(builder, "channel_uni_version", channelUniVersion);
        if (customParams != null) {
            for (Map.Entry<String, String> entry : customParams.entrySet()) {
                // Custom params with an empty value are dropped as well.
                appendIfSet(builder, entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * Loads url into the payment web view; the callback hears when it finished, failed or ran past loadTimeout ms.
     */
    public static void handlePreloadWebView(Context context, H5PayWebView payWebView, String url, boolean isDebug,
                                            long loadTimeout, PreloadCallback callback) {
        // This switch is process-wide and affects every WebView, not just this one.
        WebView.setWebContentsDebuggingEnabled(isDebug);
        WebView webView = payWebView.getWebView(context);
        // The client is installed before loadUrl, so it sees the first events of this load and can
        // time it against loadTimeout.
        webView.setWebViewClient(new PayWebViewClient(payWebView, url, loadTimeout, callback));
        LogHelper.d(TAG, "load " + url);
        webView.loadUrl(url);
    }
}
