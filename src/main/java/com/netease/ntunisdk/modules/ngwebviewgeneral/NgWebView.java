/*
 * Offers one shared entry point that opens and drives an in-app web view, either as a floating
 * overlay through NgWebviewProxy2 or as a full activity reached in process or over IPC. A
 * configuration, parsed from JSON or passed as an object, is stored in mWebViewConfig. openWebView
 * then fills in the window size, survey flag, cutout data, user agent and padding, and posts the
 * launch to the UI thread. Later calls such as close, control, executeJSText, update, loadNewUrl
 * and callbackToWeb route on isFloatView and isSingleProcess, so a config must be stored first.
 * The lifecycle methods forward to the proxy and ModulesManager, and onActivityResult releases the
 * single-activity guard.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.aidl.IPCWebViewManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.ntunisdk.util.cutout.SingleScreenFoldingUtil;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers normally use getInst, but the constructor is public, so other instances can exist, each
 * with its own context, config, IPC manager and open guard.
 */
public class NgWebView {

    private static final String TAG = "UniSDK NgWebView";
    /**
     * Caches the probe array that $jacocoInit fetches. Every flags[n] = true write in this class
     * only records that a branch ran and never changes a result.
     */
    private static transient boolean[] $jacocoData;
    /**
     * Request code sent with the activity launch. onActivityResult changes the open guard only
     * when this code comes back.
     */
    private static final int REQUEST_HAS_OPEN_CODE = 2099;
    /**
     * Only a result carrying this code, together with the request code above, updates
     * isActivityHasOpen.
     */
    private static final int RESULT_HAS_OPEN_CODE = 1099;
    /**
     * Volatile, so the double-checked locking in getInst hands other threads a fully built
     * instance.
     */
    private static volatile NgWebView ngwebview;
    /**
     * Last non-null context given to openWebView, controlWebView, updateWebView, loadNewUrl or
     * onCreate. executeJSText and callbackToWeb take no context and depend on this being an
     * Activity.
     */
    private Context mContext;
    /**
     * Current config, replaced by setWebViewConfig and openWebView. It is read on the UI thread by
     * every later call to choose the floating, IPC or in-process route. Those calls dereference it
     * without a null check.
     */
    private WebViewConfig mWebViewConfig;
    /**
     * Passed to the NgWebviewProxy2 that openWebView builds, so it should be set before opening.
     */
    private WebViewCallback mWebViewCallbackOfIndependent;
    /**
     * Created and bound only on the activity path when isSingleProcess() is false. Later calls
     * send over IPC only while this is non-null and that flag is still false.
     */
    private IPCWebViewManager mIPCManager;
    /**
     * Blocks a second activity web view. openWebView sets it, and it is cleared on an empty URL or
     * by onActivityResult. Floating views never check it.
     */
    private boolean isActivityHasOpen = false;
    /**
     * Copied into the static NgWebviewLog.isDebug at each openWebView, so a change takes effect on
     * the next open.
     */
    private boolean isDebug = false;

    /**
     * The user agent built in openWebView writes this same version text as a literal.
     */
    private final String SDK_VERSION = "6.9";
    private final String source = "NgWebView";
    private final String moduleName = "ngWebViewGeneral";

    public NgWebView() {
        $jacocoInit()[0] = true;
    }

    /**
     * Double-checked locking. The unlocked read skips the lock once the instance exists, and the
     * second read inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static NgWebView getInst() {
        boolean[] flags = $jacocoInit();
        if (ngwebview == null) {
            synchronized (NgWebView.class) {
                flags[2] = true;
                if (ngwebview == null) {
                    flags[4] = true;
                    NgWebView inst = new NgWebView();
                    ngwebview = inst;
                    flags[5] = true;
                    return inst;
                }
                flags[3] = true;
            }
            flags[6] = true;
        } else {
            flags[1] = true;
        }
        NgWebView inst2 = ngwebview;
        flags[8] = true;
        return inst2;
    }

    /**
     * The flag reaches the logger only inside openWebView, so it has no effect until the next
     * open.
     */
    public void setDebugMode(boolean debug) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.i(TAG, "debugMode:" + debug);
        this.isDebug = debug;
        flags[9] = true;
    }

    /**
     * Builds a fresh config from JSON text. Missing keys take the org.json defaults: empty string
     * for optString, 0 for optInt, false for optBoolean and NaN for optDouble. So an absent
     * loadingScale is stored as Float.NaN, and an absent width of 0 later makes openWebView choose
     * full screen.
     */
    public void setWebViewConfig(String configJson) {
        boolean[] flags = $jacocoInit();
        if (configJson == null) {
            flags[10] = true;
            NgWebviewLog.e(TAG, "setWebViewConfig configJson is null ");
            flags[11] = true;
        } else {
            NgWebviewLog.d(TAG, "configJson: " + configJson);
            try {
                flags[12] = true;
                // The field is assigned before parsing. On malformed JSON it is left holding this
                // empty config while the exception goes up.
                this.mWebViewConfig = new WebViewConfig();
                flags[13] = true;
                JSONObject configJSonObj = new JSONObject(configJson);
                flags[14] = true;
                this.mWebViewConfig.setAdditionalUserAgent(configJSonObj.optString("additionalUserAgent"));
                flags[15] = true;
                this.mWebViewConfig.setCustomJS(configJSonObj.optString("customJS"));
                flags[16] = true;
                this.mWebViewConfig.setInterceptSchemes(configJSonObj.optString("interceptSchemes"));
                flags[17] = true;
                this.mWebViewConfig.setH5Padding(configJSonObj.optString("h5Padding"));
                flags[18] = true;
                this.mWebViewConfig.setAnimationPath(configJSonObj.optString("animationPath"));
                flags[19] = true;
                this.mWebViewConfig.setLoadingBackgroundPath(configJSonObj.optString("loadingBackgroundPath"));
                flags[20] = true;
                this.mWebViewConfig.setFloating(configJSonObj.optString("floating"));
                flags[21] = true;
                this.mWebViewConfig.setWebviewCtx(configJSonObj.optString("webviewCtx"));
                flags[22] = true;
                this.mWebViewConfig.setScriptVersion(configJSonObj.optString("scriptVersion"));
                flags[23] = true;
                this.mWebViewConfig.setShowGifLoading(configJSonObj.optBoolean("isShowGifLoading"));
                flags[24] = true;
                this.mWebViewConfig.setLoadingScale((float) configJSonObj.optDouble("loadingScale"));
                flags[25] = true;
                this.mWebViewConfig.setX(configJSonObj.optInt("x"));
                flags[26] = true;
                this.mWebViewConfig.setY(configJSonObj.optInt("y"));
                flags[27] = true;
                this.mWebViewConfig.setWidth(configJSonObj.optInt("width"));
                flags[28] = true;
                this.mWebViewConfig.setHeight(configJSonObj.optInt("height"));
                flags[29] = true;
                this.mWebViewConfig.setFullScreen(configJSonObj.optBoolean("isFullScreen"));
                flags[30] = true;
                this.mWebViewConfig.setNavigationBarVisible(configJSonObj.optBoolean("navigationBarVisible"));
                flags[31] = true;
                this.mWebViewConfig.setEnableRtl(configJSonObj.optBoolean("enableRTL"));
                flags[32] = true;
                this.mWebViewConfig.setCallBackWhenClickWebview(configJSonObj.optBoolean("isCallBackWhenClickWebview"));
                flags[33] = true;
                this.mWebViewConfig.setOrientation(configJSonObj.optInt("orientation"));
                flags[34] = true;
                this.mWebViewConfig.setAdaptiveNotch(configJSonObj.optBoolean("isAdaptiveNotch"));
                flags[35] = true;
                this.mWebViewConfig.setAdsorbable(configJSonObj.optBoolean("isAdsorbable"));
                flags[36] = true;
                this.mWebViewConfig.setShowFullScreenBtn(configJSonObj.optBoolean("isShowFullScreenBtn"));
                flags[37] = true;
                this.mWebViewConfig.setDraggable(configJSonObj.optBoolean("isDraggable"));
                flags[38] = true;
                this.mWebViewConfig.setCloseButtonVisible(configJSonObj.optBoolean("closeButtonVisible"));
                flags[39] = true;
                this.mWebViewConfig.setCloseBtnOriginX(configJSonObj.optInt("closeBtnOriginX"));
                flags[40] = true;
                this.mWebViewConfig.setCloseBtnOriginY(configJSonObj.optInt("closeBtnOriginY"));
                flags[41] = true;
                this.mWebViewConfig.setCloseBtnOriginWidth(configJSonObj.optInt("closeBtnOriginWidth"));
                flags[42] = true;
                this.mWebViewConfig.setCloseBtnOriginHeight(configJSonObj.optInt("closeBtnOriginHeight"));
                flags[43] = true;
                this.mWebViewConfig.setBackgroundColor(configJSonObj.optString("backgroundColor"));
                flags[44] = true;
                this.mWebViewConfig.setNavigationBarLayoutOption(configJSonObj.optInt("navigationBarLayoutOption"));
                flags[45] = true;
                // The one boolean that defaults to true, so JSON without isFloatView opens a
                // floating view unless isDraggable or the caller says otherwise.
                this.mWebViewConfig.setFloatView(configJSonObj.optBoolean("isFloatView", true));
                flags[46] = true;
                this.mWebViewConfig.setCloseHorAndVerAdaptable(configJSonObj.optBoolean("isCloseHorAndVerAdaptable"));
                flags[47] = true;
                this.mWebViewConfig.setShowCamera(configJSonObj.optBoolean("isShowCamera"));
                flags[48] = true;
                // Only the exact string "1" turns cookie flushing on. An absent key takes the
                // default "1" and enables it. "0", "true" or an empty string all disable it.
                this.mWebViewConfig.setFlushCookie("1".equals(configJSonObj.optString("isFlushCookie", "1")));
            } catch (JSONException e) {
                flags[50] = true;
                // Malformed JSON reaches the caller as an unchecked exception, whereas the JSON
                // overload of openWebView logs the error and opens anyway.
                RuntimeException runtimeException = new RuntimeException(e);
                flags[51] = true;
                throw runtimeException;
            }
            flags[49] = true;
        }
        flags[52] = true;
    }

    /**
     * Stores the caller's object by reference, so the changes openWebView later makes to the URL,
     * user agent, size and flags are visible to the caller too. A null argument is logged and the
     * current config stays in place.
     */
    public void setWebViewConfig(WebViewConfig webViewConfig) {
        boolean[] flags = $jacocoInit();
        if (webViewConfig == null) {
            flags[53] = true;
            NgWebviewLog.e(TAG, "setWebViewConfig WebViewConfig is null ");
            flags[54] = true;
        } else {
            NgWebviewLog.i(TAG, "setWebViewConfig");
            this.mWebViewConfig = webViewConfig;
            flags[55] = true;
        }
        flags[56] = true;
    }

    /**
     * Logs when no callback is set but returns the same null that reading the field would give.
     */
    public WebViewCallback getWebViewCallback() {
        boolean[] flags = $jacocoInit();
        if (this.mWebViewCallbackOfIndependent == null) {
            flags[57] = true;
            NgWebviewLog.e(TAG, "getWebViewCallback mWebViewCallbackOfIndependent is null ");
            flags[58] = true;
            return null;
        }
        flags[59] = true;
        return this.mWebViewCallbackOfIndependent;
    }

    /**
     * A null callback is logged and ignored, so once set a callback cannot be cleared through this
     * method.
     */
    public void setWebViewCallback(WebViewCallback webViewCallback) {
        boolean[] flags = $jacocoInit();
        if (webViewCallback == null) {
            flags[60] = true;
            NgWebviewLog.e(TAG, "setWebViewCallback webViewCallback is null ");
            flags[61] = true;
            return;
        }
        this.mWebViewCallbackOfIndependent = webViewCallback;
        flags[62] = true;
    }

    /**
     * Turns a bracketed, comma-separated list of pixel values into density-independent values
     * wrapped in braces. The first and last characters are dropped whatever they are. Each value
     * is divided by the density and rounded half up by adding 0.5 and truncating. For example
     * "[90,45,0,44]" at density 3.0 gives {30,15,0,15}, since 44 / 3 + 0.5 is about 15.17. An
     * empty element or a string shorter than two characters throws.
     */
    public static String paddingPx2dip(Context context, String padding) {
        boolean[] flags = $jacocoInit();
        float scale = context.getResources().getDisplayMetrics().density;
        flags[63] = true;
        String paddingStr = padding.substring(1, padding.length() - 1);
        flags[64] = true;
        String[] paddingStrArr = paddingStr.split(",");
        String res = "{";
        flags[65] = true;
        for (int i = 0; i < paddingStrArr.length; i++) {
            // The last element closes the brace instead of adding a comma, so N values give N-1
            // commas.
            if (i == paddingStrArr.length - 1) {
                flags[66] = true;
                res = res + ((int) ((Float.parseFloat(paddingStrArr[i]) / scale) + 0.5f)) + "}";
                flags[67] = true;
            } else {
                res = res + ((int) ((Float.parseFloat(paddingStrArr[i]) / scale) + 0.5f)) + ",";
                flags[68] = true;
            }
            flags[69] = true;
        }
        NgWebviewLog.d(TAG, "paddingPx2dip res: " + res);
        flags[70] = true;
        return res;
    }

    /**
     * Decides whether padding is injected. One listed device model always qualifies, and any other
     * device depends on CutoutUtil's cutout check. It casts mContext to Activity, so it is only
     * called after openWebView has confirmed that type.
     */
    private boolean handleSpecialModel() {
        boolean hasCutout;
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "Build.MODEL: " + Build.MODEL);
        flags[71] = true;
        if ("MRR-W29".equals(Build.MODEL)) {
            flags[72] = true;
            return true;
        }
        hasCutout = CutoutUtil.hasCutout((Activity) this.mContext);
        flags[73] = true;
        return hasCutout;
    }

    /**
     * Asks another module for the network type through ModulesManager.extendFunc, sending a JSON
     * request whose methodId is ntGetNetworktype. The reply string is returned unchanged. If the
     * put failed, an empty object would still be sent.
     */
    public static String getNetworkType() {
        boolean[] flags = $jacocoInit();
        JSONObject deviceInfoJson = new JSONObject();
        try {
            flags[74] = true;
            deviceInfoJson.put("methodId", "ntGetNetworktype");
            flags[75] = true;
        } catch (JSONException e) {
            flags[76] = true;
            NgWebviewLog.e(TAG, "getNetworkType JSONException: " + e.getMessage());
            flags[77] = true;
        }
        // Whatever text comes back is put into the user agent as the NetType value without checks.
        String extendFunc = ModulesManager.getInst().extendFunc("ngWebViewGeneral", "deviceInfo", deviceInfoJson.toString());
        flags[78] = true;
        return extendFunc;
    }

    /**
     * Parses the JSON into a new local config and hands it to the WebViewConfig overload. Unlike
     * setWebViewConfig it never sets the cookie flush flag, so WebViewConfig's own value for it
     * stays.
     */
    public void openWebView(Context context, String url, String configJson) {
        boolean[] flags = $jacocoInit();
        WebViewConfig webViewConfig = new WebViewConfig();
        flags[79] = true;
        NgWebviewLog.i(TAG, "openWebview url:" + url);
        // A null context falls back to the one stored by an earlier call, so the first call into
        // this class must supply an Activity.
        if (context == null) {
            flags[80] = true;
        } else {
            this.mContext = context;
            flags[81] = true;
        }
        if (this.mContext == null) {
            flags[82] = true;
        } else if (this.mContext instanceof Activity) {
            // A missing callback is only logged, and the open still goes ahead.
            if (this.mWebViewCallbackOfIndependent != null) {
                flags[85] = true;
            } else {
                flags[86] = true;
                NgWebviewLog.e(TAG, "webview_callback open is null");
                flags[87] = true;
            }
            // Null or empty JSON skips parsing, and the view opens with a default WebViewConfig.
            if (TextUtils.isEmpty(configJson)) {
                flags[88] = true;
                NgWebviewLog.d(TAG, "openWebView() configJSon is null");
                flags[89] = true;
            } else {
                NgWebviewLog.d(TAG, "configJSon: " + configJson);
                try {
                    flags[90] = true;
                    JSONObject configJSonObj = new JSONObject(configJson);
                    flags[91] = true;
                    webViewConfig.setAdditionalUserAgent(configJSonObj.optString("additionalUserAgent"));
                    flags[92] = true;
                    webViewConfig.setCustomJS(configJSonObj.optString("customJS"));
                    flags[93] = true;
                    webViewConfig.setInterceptSchemes(configJSonObj.optString("interceptSchemes"));
                    flags[94] = true;
                    webViewConfig.setH5Padding(configJSonObj.optString("h5Padding"));
                    flags[95] = true;
                    webViewConfig.setAnimationPath(configJSonObj.optString("animationPath"));
                    flags[96] = true;
                    webViewConfig.setLoadingBackgroundPath(configJSonObj.optString("loadingBackgroundPath"));
                    flags[97] = true;
                    webViewConfig.setFloating(configJSonObj.optString("floating"));
                    flags[98] = true;
                    webViewConfig.setWebviewCtx(configJSonObj.optString("webviewCtx"));
                    flags[99] = true;
                    webViewConfig.setScriptVersion(configJSonObj.optString("scriptVersion"));
                    flags[100] = true;
                    webViewConfig.setShowGifLoading(configJSonObj.optBoolean("isShowGifLoading"));
                    flags[101] = true;
                    webViewConfig.setLoadingScale((float) configJSonObj.optDouble("loadingScale"));
                    flags[102] = true;
                    webViewConfig.setX(configJSonObj.optInt("x"));
                    flags[103] = true;
                    webViewConfig.setY(configJSonObj.optInt("y"));
                    flags[104] = true;
                    webViewConfig.setWidth(configJSonObj.optInt("width"));
                    flags[105] = true;
                    webViewConfig.setHeight(configJSonObj.optInt("height"));
                    flags[106] = true;
                    webViewConfig.setFullScreen(configJSonObj.optBoolean("isFullScreen"));
                    flags[107] = true;
                    webViewConfig.setNavigationBarVisible(configJSonObj.optBoolean("navigationBarVisible"));
                    flags[108] = true;
                    webViewConfig.setEnableRtl(configJSonObj.optBoolean("enableRTL"));
                    flags[109] = true;
                    webViewConfig.setCallBackWhenClickWebview(configJSonObj.optBoolean("isCallBackWhenClickWebview"));
                    flags[110] = true;
                    webViewConfig.setOrientation(configJSonObj.optInt("orientation"));
                    flags[111] = true;
                    webViewConfig.setAdaptiveNotch(configJSonObj.optBoolean("isAdaptiveNotch"));
                    flags[112] = true;
                    webViewConfig.setAdsorbable(configJSonObj.optBoolean("isAdsorbable"));
                    flags[113] = true;
                    webViewConfig.setShowFullScreenBtn(configJSonObj.optBoolean("isShowFullScreenBtn"));
                    flags[114] = true;
                    webViewConfig.setDraggable(configJSonObj.optBoolean("isDraggable"));
                    flags[115] = true;
                    webViewConfig.setCloseButtonVisible(configJSonObj.optBoolean("closeButtonVisible"));
                    flags[116] = true;
                    webViewConfig.setCloseBtnOriginX(configJSonObj.optInt("closeBtnOriginX"));
                    flags[117] = true;
                    webViewConfig.setCloseBtnOriginY(configJSonObj.optInt("closeBtnOriginY"));
                    flags[118] = true;
                    webViewConfig.setCloseBtnOriginWidth(configJSonObj.optInt("closeBtnOriginWidth"));
                    flags[119] = true;
                    webViewConfig.setCloseBtnOriginHeight(configJSonObj.optInt("closeBtnOriginHeight"));
                    flags[120] = true;
                    webViewConfig.setBackgroundColor(configJSonObj.optString("backgroundColor"));
                    flags[121] = true;
                    webViewConfig.setNavigationBarLayoutOption(configJSonObj.optInt("navigationBarLayoutOption"));
                    flags[122] = true;
                    webViewConfig.setFloatView(configJSonObj.optBoolean("isFloatView", true));
                    flags[123] = true;
                    webViewConfig.setCloseHorAndVerAdaptable(configJSonObj.optBoolean("isCloseHorAndVerAdaptable"));
                    flags[124] = true;
                    webViewConfig.setShowCamera(configJSonObj.optBoolean("isShowCamera"));
                } catch (JSONException e) {
                    flags[126] = true;
                    NgWebviewLog.e(TAG, "openWebView JSONException: " + e.getMessage());
                    flags[127] = true;
                    // The JSONObject constructor is the only call here that throws, so a failure
                    // leaves every field at its default, and the view opens with that config
                    // anyway.
                    openWebView(this.mContext, url, webViewConfig);
                    flags[128] = true;
                    return;
                }
                flags[125] = true;
            }
            openWebView(this.mContext, url, webViewConfig);
            flags[128] = true;
            return;
        } else {
            flags[83] = true;
        }
        NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
        flags[84] = true;
    }

    /**
     * Main open path. A null config keeps the stored one, and all changes below are applied to
     * that object. The order matters: the open guard is taken before the URL check, full screen is
     * decided from the size before the padding test reads it, and the user agent is complete
     * before the config is posted to the UI thread.
     */
    public void openWebView(Context context, String url, WebViewConfig webViewConfig) {
        boolean[] flags = $jacocoInit();
        // Both logger flags are static, so they apply to all logging in this module from now on,
        // including for views opened earlier.
        NgWebviewLog.isDebug = this.isDebug;
        NgWebviewLog.isIndependentWebview = true;
        if (webViewConfig == null) {
            flags[129] = true;
        } else {
            flags[130] = true;
            NgWebviewLog.d(TAG, "openWebView config: " + webViewConfig.toString());
            this.mWebViewConfig = webViewConfig;
            flags[131] = true;
            // Forces the independent flag on and camera deletion off on every open with a non-null
            // config, overriding the caller's values.
            webViewConfig.setIndependentWebview(true);
            flags[132] = true;
            this.mWebViewConfig.setDeleteCamera(false);
            flags[133] = true;
        }
        if (context == null) {
            flags[134] = true;
        } else {
            this.mContext = context;
            flags[135] = true;
        }
        if (this.mContext == null) {
            flags[136] = true;
        } else if (this.mContext instanceof Activity) {
            // Built on the calling thread with the callback current at this moment, even when the
            // activity path is taken later.
            final NgWebviewProxy2 ngWebviewProxy2 = new NgWebviewProxy2(this.mContext, this.mWebViewCallbackOfIndependent);
            flags[139] = true;
            // isDraggable takes priority over isFloatView, so a draggable config always opens as a
            // floating view.
            if (!this.mWebViewConfig.isDraggable()) {
                flags[140] = true;
            } else {
                flags[141] = true;
                this.mWebViewConfig.setFloatView(true);
                flags[142] = true;
            }
            // The listener ignores its result, and the cutout values below are read right after
            // initUtil returns. They therefore reflect whatever CutoutUtil reports at that point.
            CutoutUtil.initUtil((Activity) this.mContext, new SingleScreenFoldingUtil.OnInitFinishLister() {
                private static transient boolean[] $jacocoData;

                // Each anonymous class keeps its own probe array, fetched the same way with its
                // own slot count.
                private static boolean[] $jacocoInit() {
                    boolean[] data = $jacocoData;
                    if (data != null) {
                        return data;
                    }
                    boolean[] probes = Offline.getProbes(-1922729140778889112L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView$1", 2);
                    $jacocoData = probes;
                    return probes;
                }

                {
                    $jacocoInit()[0] = true;
                }

                // The initialization result is ignored, and no later step waits for it.
                @Override
                public void onFinish(boolean result) {
                    $jacocoInit()[1] = true;
                }
            });
            flags[143] = true;
            this.mWebViewConfig.setHasCutout(CutoutUtil.hasCutout((Activity) this.mContext));
            flags[144] = true;
            // Index 1 of the returned pair is stored as the cutout height and index 0 as the
            // width. The pair is fetched once for each value.
            this.mWebViewConfig.setCutoutHeight(CutoutUtil.getCutoutWidthHeight((Activity) this.mContext)[1]);
            flags[145] = true;
            this.mWebViewConfig.setCutoutWidth(CutoutUtil.getCutoutWidthHeight((Activity) this.mContext)[0]);
            flags[146] = true;
            // Floating views skip the single-instance guard, so repeated floating opens are not
            // refused here.
            if (this.mWebViewConfig.isFloatView()) {
                flags[147] = true;
            } else if (this.isActivityHasOpen) {
                flags[148] = true;
                NgWebviewLog.i(TAG, "activity ngwebview is already open, please close it first and then open it");
                flags[149] = true;
                return;
            } else {
                // The flag is set before the URL check below, which clears it again when the URL
                // is empty.
                this.isActivityHasOpen = true;
                flags[150] = true;
            }
            // An empty URL cancels the open. For the activity path the guard taken just above is
            // released, so the next open is not refused.
            if (TextUtils.isEmpty(url)) {
                flags[151] = true;
                NgWebviewLog.e(TAG, "URLString is empty");
                if (!this.mWebViewConfig.isFloatView()) {
                    this.isActivityHasOpen = false;
                }
                flags[152] = true;
                return;
            }
            this.mWebViewConfig.setUrl(url);
            flags[153] = true;
            // The size decides full screen and overrides the caller's isFullScreen. A width of 0
            // or less gives full screen. A positive width and height give a sized window. A width
            // of 600 with a height of 0 still gives full screen.
            if (this.mWebViewConfig.getWidth() <= 0) {
                flags[154] = true;
                this.mWebViewConfig.setFullScreen(true);
                flags[158] = true;
            } else if (this.mWebViewConfig.getHeight() > 0) {
                flags[156] = true;
                this.mWebViewConfig.setFullScreen(false);
                flags[157] = true;
            } else {
                flags[155] = true;
                this.mWebViewConfig.setFullScreen(true);
                flags[158] = true;
            }
            // Back-key support is always on, whatever the caller's config says.
            this.mWebViewConfig.setSupportBackKey(true);
            flags[159] = true;
            // Pages on the known survey hosts are flagged as surveys
            boolean isSurvey = true;
            // Each test is a plain substring match on the whole URL, so a listed host appearing in
            // a path or query also matches. A URL that matches none leaves the survey flag as it
            // was rather than clearing it.
            if (url.contains("poll-a.example")) {
                flags[160] = true;
            } else if (url.contains("poll-b.example")) {
                flags[162] = true;
            } else if (url.contains("poll-c.example")) {
                flags[164] = true;
            } else if (url.contains("poll-d.example")) {
                flags[166] = true;
            } else if (url.contains("poll-e.example")) {
                flags[168] = true;
            } else if (url.contains("poll-f.example")) {
                flags[170] = true;
            } else if (url.contains("poll-g.example")) {
                flags[172] = true;
            } else if (url.contains("poll-h.example")) {
                flags[175] = true;
            } else {
                flags[174] = true;
                isSurvey = false;
            }
            if (isSurvey) {
                this.mWebViewConfig.setSurvey(true);
                flags[176] = true;
            }
            // Read from the stored config, which may already hold a user agent built by an earlier
            // open of the same object.
            String injectedUA = this.mWebViewConfig.getAdditionalUserAgent();
            flags[177] = true;
            // The SDK user agent part is prepended only once
            boolean flushInjectUA = false;
            if (injectedUA == null) {
                flags[178] = true;
            } else if (injectedUA.contains("Unisdk/2.1")) {
                flags[179] = true;
                flushInjectUA = true;
            } else {
                flags[180] = true;
            }
            // The prefix is a leading space, the marker token, NetType/<reply>, os/android<API
            // level>, ngwebview/6.9 and package_name/<package>, then a space and the caller's
            // text. For example a wifi reply, API 33, package com.example.game and caller text abc
            // give "... NetType/wifi os/android33 ngwebview/6.9 package_name/com.example.game
            // abc".
            if (!flushInjectUA) {
                String netName = getNetworkType();
                int osVer = Build.VERSION.SDK_INT;
                Context context2 = this.mContext;
                flags[181] = true;
                String productName = context2.getPackageName();
                injectedUA = " Unisdk/2.1 NetType/" + netName + " os/android" + osVer + " ngwebview/" + "6.9" + " package_name/" + productName + " " + injectedUA;
                flags[182] = true;
            }
            // Padding is added only when all three hold: an h5Padding value is set, the view is
            // full screen, and handleSpecialModel reports the listed model or a cutout.
            if (TextUtils.isEmpty(this.mWebViewConfig.getH5Padding())) {
                flags[183] = true;
            } else if (!this.mWebViewConfig.isFullScreen()) {
                flags[184] = true;
            } else if (!handleSpecialModel()) {
                flags[185] = true;
            } else {
                flags[186] = true;
                // An existing uni_padding token is rewritten rather than added again. Each
                // space-separated part containing uni_padding is replaced everywhere it occurs
                // with the newly converted value.
                if (injectedUA.contains("uni_padding")) {
                    flags[187] = true;
                    String[] parts = injectedUA.split(" ");
                    int length = parts.length;
                    flags[188] = true;
                    int i = 0;
                    while (i < length) {
                        String part = parts[i];
                        flags[189] = true;
                        if (!part.contains("uni_padding")) {
                            flags[190] = true;
                        } else {
                            flags[191] = true;
                            injectedUA = injectedUA.replace(part, "uni_padding/" + paddingPx2dip(this.mContext, this.mWebViewConfig.getH5Padding()));
                            flags[192] = true;
                        }
                        i++;
                        flags[193] = true;
                    }
                    flags[194] = true;
                } else {
                    // Otherwise the converted value is appended. For example an h5Padding of
                    // [90,0,0,0] at density 3 adds " uni_padding/{30,0,0,0}".
                    injectedUA = injectedUA + " uni_padding/" + paddingPx2dip(this.mContext, this.mWebViewConfig.getH5Padding());
                    flags[195] = true;
                }
            }
            // The enriched user agent overwrites the caller's value in the stored config. The
            // marker test above is what prevents a second prefix when the same object is opened
            // again.
            this.mWebViewConfig.setAdditionalUserAgent(injectedUA);
            flags[196] = true;
            NgWebviewLog.d(TAG, "Preparing to start ngwebview \u2014\u2014\u2014\u2014 webviewParams: " + this.mWebViewConfig.toString());
            flags[197] = true;
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                private static transient boolean[] $jacocoData;

                private static boolean[] $jacocoInit() {
                    boolean[] data = $jacocoData;
                    if (data != null) {
                        return data;
                    }
                    // Thirteen slots, one for each branch point in this runnable.
                    boolean[] probes = Offline.getProbes(-4600574236173726363L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView$2", 13);
                    $jacocoData = probes;
                    return probes;
                }

                {
                    $jacocoInit()[0] = true;
                }

                @Override
                public void run() {
                    Intent intent;
                    boolean[] probes = $jacocoInit();
                    if (NgWebView.this.mWebViewConfig.isFloatView()) {
                        probes[1] = true;
                        // The floating view is shown by the proxy built on the calling thread,
                        // with the stored callback.
                        ngWebviewProxy2.openWebView(NgWebView.this.mWebViewConfig);
                        probes[2] = true;
                    } else {
                        // When isSingleProcess() is false, NgWebviewActivityEx is launched and an
                        // IPC manager is created and bound for later calls. When it is true,
                        // NgWebviewActivity is launched and later calls reach it through its
                        // static instance.
                        if (!NgWebView.this.mWebViewConfig.isSingleProcess()) {
                            probes[3] = true;
                            NgWebviewLog.d(NgWebView.TAG, "isSingleProcess mode");
                            probes[4] = true;
                            intent = new Intent(NgWebView.this.mContext, NgWebviewActivityEx.class);
                            probes[5] = true;
                            // A new manager is created on every open of this kind and replaces the
                            // one kept for routing later calls.
                            NgWebView.this.mIPCManager = new IPCWebViewManager();
                            probes[6] = true;
                            NgWebView.this.mIPCManager.bindService(NgWebView.this.mContext);
                            probes[7] = true;
                        } else {
                            NgWebviewLog.d(NgWebView.TAG, "default mode");
                            probes[8] = true;
                            intent = new Intent(NgWebView.this.mContext, NgWebviewActivity.class);
                            probes[9] = true;
                        }
                        // The whole config, including the URL, user agent and cutout values, goes
                        // to the activity as the webviewParams extra.
                        intent.putExtra("webviewParams", NgWebView.this.mWebViewConfig);
                        probes[10] = true;
                        // Launched for a result with the request code that onActivityResult checks
                        // before it touches the open guard.
                        HookManager.startActivityForResult((Activity) NgWebView.this.mContext, intent, NgWebView.REQUEST_HAS_OPEN_CODE);
                        probes[11] = true;
                    }
                    probes[12] = true;
                }
            });
            flags[198] = true;
            return;
        } else {
            flags[137] = true;
        }
        // Reached when no Activity context was ever stored. Nothing is opened and the guard is not
        // touched.
        NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
        flags[138] = true;
    }

    /**
     * Opens a page with the GM bridge on, using params as the URL. The navigation bar is forced
     * visible only if the caller never set it explicitly, as isHasSetNavigationBarVisible reports.
     * Unlike openWebView, a null context here is not replaced by the stored one and only logs an
     * error.
     */
    public void openGMPage(Context context, String params, WebViewConfig config) {
        boolean[] flags = $jacocoInit();
        if (config == null) {
            flags[199] = true;
            NgWebviewLog.e(TAG, "openGMPage() config is null...");
            flags[200] = true;
            return;
        }
        if (context == null) {
            flags[201] = true;
        } else if (context instanceof Activity) {
            config.setGmbridge(true);
            flags[204] = true;
            if (config.isHasSetNavigationBarVisible()) {
                flags[205] = true;
            } else {
                flags[206] = true;
                config.setNavigationBarVisible(true);
                flags[207] = true;
            }
            openWebView(context, params, config);
            flags[208] = true;
            return;
        } else {
            flags[202] = true;
        }
        NgWebviewLog.e(TAG, "openGMPage context no instanceof Activity or is null");
        flags[203] = true;
    }

    /**
     * The context argument is not used. Routing depends on the stored config, which must be
     * non-null. Closing does not clear isActivityHasOpen itself; on the activity path that happens
     * when the activity returns its result.
     */
    public void closeWebView(Context context) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.i(TAG, "closeWebView");
        flags[209] = true;
        // A floating view is closed through the proxy singleton, and only while the proxy reports
        // it is on screen.
        if (this.mWebViewConfig.isFloatView()) {
            flags[210] = true;
            NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is floatView");
            flags[211] = true;
            NgWebviewProxy2 instance = NgWebviewProxy2.getInstance();
            if (instance == null) {
                flags[212] = true;
                NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                flags[213] = true;
                return;
            } else if (instance.isNoDisplayedScreen()) {
                flags[214] = true;
                NgWebviewLog.e(TAG, "floatView no displayed on screen");
                flags[215] = true;
                return;
            } else {
                // The floating path passes standaloneSDK to closeWebview, and the in-process
                // activity path passes ntExtendFunc.
                instance.closeWebview("standaloneSDK");
                flags[216] = true;
                flags[217] = true;
            }
        } else {
            // IPC is used only when a manager exists and isSingleProcess() is false. With no
            // manager, the in-process activity instance is tried even when that flag is false.
            if (this.mIPCManager == null) {
                flags[218] = true;
            } else if (!this.mWebViewConfig.isSingleProcess()) {
                flags[220] = true;
                NgWebviewLog.d(TAG, "NGWebViewClose otherProcess,but it is activity");
                flags[221] = true;
                // The other process receives a JSON object whose only key is methodId, set to
                // NGWebViewClose.
                JSONObject closeObj = new JSONObject();
                try {
                    flags[222] = true;
                    closeObj.put("methodId", "NGWebViewClose");
                    flags[223] = true;
                    this.mIPCManager.send(closeObj.toString());
                } catch (JSONException e) {
                    flags[225] = true;
                    NgWebviewLog.e(TAG, "closeWebView JSONException: " + e.getMessage());
                    flags[226] = true;
                    flags[227] = true;
                    flags[232] = true;
                    return;
                }
                flags[224] = true;
                flags[227] = true;
                flags[232] = true;
                return;
            } else {
                flags[219] = true;
            }
            NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is activity");
            flags[228] = true;
            // Reached through the activity's static instance. When none exists, the close only
            // logs.
            NgWebviewActivity act = NgWebviewActivity.getInstance();
            if (act == null) {
                flags[229] = true;
                NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                flags[230] = true;
                return;
            }
            act.closeWebview("ntExtendFunc");
            flags[231] = true;
        }
        flags[232] = true;
    }

    /**
     * Shows or hides a floating view. The proxy singleton is fetched on the calling thread before
     * posting, so the runnable uses the proxy that existed at call time. Only the exact strings
     * hidden and show do anything. Any other action, including null, does nothing yet is still
     * logged as a success. Activity views only log.
     */
    public void controlWebView(Context context, final String action) {
        boolean[] flags = $jacocoInit();
        final NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
        flags[233] = true;
        NgWebviewLog.i(TAG, "controlWebView action:" + action);
        if (context == null) {
            flags[234] = true;
        } else {
            this.mContext = context;
            flags[235] = true;
        }
        if (this.mContext == null) {
            flags[236] = true;
        } else if (this.mContext instanceof Activity) {
            // A missing callback is logged but does not stop the action.
            if (this.mWebViewCallbackOfIndependent != null) {
                flags[239] = true;
            } else {
                flags[240] = true;
                NgWebviewLog.e(TAG, "webview_callback control is null");
                flags[241] = true;
            }
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                private static transient boolean[] $jacocoData;

                private static boolean[] $jacocoInit() {
                    boolean[] data = $jacocoData;
                    if (data != null) {
                        return data;
                    }
                    boolean[] probes = Offline.getProbes(-3314748116631238338L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView$3", 12);
                    $jacocoData = probes;
                    return probes;
                }

                {
                    $jacocoInit()[0] = true;
                }

                @Override
                public void run() {
                    boolean[] probes = $jacocoInit();
                    // The mode is read when the runnable runs, so a config stored after posting
                    // decides whether show or hide applies.
                    if (NgWebView.this.mWebViewConfig.isFloatView()) {
                        probes[1] = true;
                        NgWebviewLog.d(NgWebView.TAG, "floatView NGWebViewControl");
                        if (ngWebviewProxy2 == null) {
                            probes[2] = true;
                            NgWebviewLog.d(NgWebView.TAG, "ngWebviewProxy2 is null");
                            probes[3] = true;
                            return;
                        }
                        if ("hidden".equals(action)) {
                            probes[4] = true;
                            ngWebviewProxy2.hideFloatView();
                            probes[5] = true;
                        } else if (!"show".equals(action)) {
                            probes[6] = true;
                        } else {
                            probes[7] = true;
                            ngWebviewProxy2.showFloatView();
                            probes[8] = true;
                        }
                        NgWebviewLog.i(NgWebView.TAG, "controlWebView action:" + action + " success");
                        probes[9] = true;
                    } else {
                        NgWebviewLog.d(NgWebView.TAG, "only float view support hidden or show");
                        probes[10] = true;
                    }
                    probes[11] = true;
                }
            });
            flags[242] = true;
            return;
        } else {
            flags[237] = true;
        }
        NgWebviewLog.e(TAG, "controlWebView context no instanceof Activity or is null");
        flags[238] = true;
    }

    /**
     * Runs JavaScript text in the open web view. It takes no context and needs an earlier call to
     * have stored an Activity. Routing matches closeWebView: the floating proxy if it is on
     * screen, an IPC message when a manager exists and isSingleProcess() is false, and otherwise
     * the in-process activity instance.
     */
    public void executeJSText(final String jsText) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.i(TAG, "executeJSText:" + jsText);
        if (!(this.mContext instanceof Activity)) {
            flags[245] = true;
            NgWebviewLog.e(TAG, "executeJSText context no instanceof Activity or is null");
            flags[246] = true;
            return;
        }
        flags[243] = true;
        // Empty or null script text is rejected before anything is posted.
        if (TextUtils.isEmpty(jsText)) {
            flags[247] = true;
            NgWebviewLog.e(TAG, "executeJS params is empty");
            flags[248] = true;
            return;
        }
        // A missing callback is only logged, and the script is still run.
        if (this.mWebViewCallbackOfIndependent != null) {
            flags[249] = true;
        } else {
            flags[250] = true;
            NgWebviewLog.e(TAG, "webview_callback executeJS is null");
            flags[251] = true;
        }
        ((Activity) this.mContext).runOnUiThread(new Runnable() {
            private static transient boolean[] $jacocoData;

            private static boolean[] $jacocoInit() {
                boolean[] data = $jacocoData;
                if (data != null) {
                    return data;
                }
                boolean[] probes = Offline.getProbes(-3082092960087698369L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView$4", 21);
                $jacocoData = probes;
                return probes;
            }

            {
                $jacocoInit()[0] = true;
            }

            @Override
            public void run() {
                boolean[] probes = $jacocoInit();
                // The floating branch checks the proxy singleton at run time, unlike
                // controlWebView, which captures it before posting.
                if (NgWebView.this.mWebViewConfig.isFloatView()) {
                    probes[1] = true;
                    NgWebviewProxy2 instance = NgWebviewProxy2.getInstance();
                    if (instance == null) {
                        probes[2] = true;
                        NgWebviewLog.e(NgWebView.TAG, "ngWebviewProxy2 is null");
                        probes[3] = true;
                        return;
                    } else if (instance.isNoDisplayedScreen()) {
                        probes[4] = true;
                        NgWebviewLog.e(NgWebView.TAG, "floatView no displayed on screen");
                        probes[5] = true;
                        return;
                    } else {
                        instance.onExecuteJsText(jsText);
                        probes[6] = true;
                    }
                    probes[7] = true;
                } else {
                    if (NgWebView.this.mIPCManager == null) {
                        probes[8] = true;
                    } else if (!NgWebView.this.mWebViewConfig.isSingleProcess()) {
                        probes[10] = true;
                        // Sent as JSON with methodId NGWebViewExecuteJSText and the script under
                        // the JSText key. A JSON error here is thrown on the UI thread, not to the
                        // caller.
                        JSONObject executeJSTextObj = new JSONObject();
                        try {
                            probes[11] = true;
                            executeJSTextObj.put("methodId", "NGWebViewExecuteJSText");
                            probes[12] = true;
                            executeJSTextObj.put("JSText", jsText);
                            probes[13] = true;
                            NgWebView.this.mIPCManager.send(executeJSTextObj.toString());
                        } catch (JSONException e) {
                            probes[14] = true;
                            RuntimeException runtimeException = new RuntimeException(e);
                            probes[15] = true;
                            throw runtimeException;
                        }
                        probes[16] = true;
                        probes[20] = true;
                        return;
                    } else {
                        probes[9] = true;
                    }
                    // Also reached when mIPCManager is null but isSingleProcess() is false. In
                    // that case the static instance is usually absent and the call only logs.
                    NgWebviewActivity act = NgWebviewActivity.getInstance();
                    if (act == null) {
                        probes[17] = true;
                        NgWebviewLog.d(NgWebView.TAG, "NgWebviewActivity is null");
                        probes[18] = true;
                        return;
                    }
                    act.onExecuteJsText(jsText);
                    probes[19] = true;
                }
                probes[20] = true;
            }
        });
        flags[252] = true;
    }

    /**
     * Moves or resizes the view. The location and size strings are passed on without parsing.
     * Unlike the other floating-path calls, this one forwards to the proxy without checking
     * whether the floating view is on screen.
     */
    public void updateWebView(Context context, final String location, final String size) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.i(TAG, "update WebView location:" + location + "___size:" + size);
        if (context == null) {
            flags[253] = true;
        } else {
            this.mContext = context;
            flags[254] = true;
        }
        if (this.mContext == null) {
            flags[255] = true;
        } else if (this.mContext instanceof Activity) {
            if (this.mWebViewCallbackOfIndependent != null) {
                flags[258] = true;
            } else {
                flags[259] = true;
                NgWebviewLog.e(TAG, "webview_callback updateWebView is null");
                flags[260] = true;
            }
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                private static transient boolean[] $jacocoData;

                private static boolean[] $jacocoInit() {
                    boolean[] data = $jacocoData;
                    if (data != null) {
                        return data;
                    }
                    boolean[] probes = Offline.getProbes(3164314275880376658L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView$5", 20);
                    $jacocoData = probes;
                    return probes;
                }

                {
                    $jacocoInit()[0] = true;
                }

                @Override
                public void run() {
                    boolean[] probes = $jacocoInit();
                    if (NgWebView.this.mWebViewConfig.isFloatView()) {
                        probes[1] = true;
                        NgWebviewProxy2 instance = NgWebviewProxy2.getInstance();
                        if (instance == null) {
                            probes[2] = true;
                            NgWebviewLog.e(NgWebView.TAG, "ngWebviewProxy2 is null");
                            probes[3] = true;
                            return;
                        }
                        instance.updateSizeAndLocation(location, size);
                        probes[4] = true;
                        probes[5] = true;
                    } else {
                        if (NgWebView.this.mIPCManager == null) {
                            probes[6] = true;
                        } else if (!NgWebView.this.mWebViewConfig.isSingleProcess()) {
                            probes[8] = true;
                            // The IPC message carries methodId NGWebViewUpdateSizeAndLocation,
                            // with location and size copied as given.
                            JSONObject executeJSTextObj = new JSONObject();
                            try {
                                probes[9] = true;
                                executeJSTextObj.put("methodId", "NGWebViewUpdateSizeAndLocation");
                                probes[10] = true;
                                // org.json drops a key whose value is null, so a null location or
                                // size is simply missing from the message.
                                executeJSTextObj.put("location", location);
                                probes[11] = true;
                                executeJSTextObj.put("size", size);
                                probes[12] = true;
                                NgWebView.this.mIPCManager.send(executeJSTextObj.toString());
                            } catch (JSONException e) {
                                probes[13] = true;
                                RuntimeException runtimeException = new RuntimeException(e);
                                probes[14] = true;
                                throw runtimeException;
                            }
                            probes[15] = true;
                            probes[19] = true;
                            return;
                        } else {
                            probes[7] = true;
                        }
                        NgWebviewActivity act = NgWebviewActivity.getInstance();
                        if (act == null) {
                            probes[16] = true;
                            NgWebviewLog.d(NgWebView.TAG, "NgWebviewActivity is null");
                            probes[17] = true;
                            return;
                        }
                        act.updateSizeAndLocation(location, size);
                        probes[18] = true;
                    }
                    probes[19] = true;
                }
            });
            flags[261] = true;
            return;
        } else {
            flags[256] = true;
        }
        NgWebviewLog.e(TAG, "updateWebView context no instanceof Activity or is null");
        flags[257] = true;
    }

    /**
     * Sends the open web view to another URL, using the same three-way routing as executeJSText.
     * The URL is not checked for emptiness, and no callback check is made.
     */
    public void loadNewUrl(Context context, final String url) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.i(TAG, "loadNewUrl:" + url);
        if (context == null) {
            flags[262] = true;
        } else {
            this.mContext = context;
            flags[263] = true;
        }
        if (this.mContext == null) {
            flags[264] = true;
        } else if (this.mContext instanceof Activity) {
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                private static transient boolean[] $jacocoData;

                private static boolean[] $jacocoInit() {
                    boolean[] data = $jacocoData;
                    if (data != null) {
                        return data;
                    }
                    boolean[] probes = Offline.getProbes(-4217820515475602564L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView$6", 21);
                    $jacocoData = probes;
                    return probes;
                }

                {
                    $jacocoInit()[0] = true;
                }

                @Override
                public void run() {
                    boolean[] probes = $jacocoInit();
                    if (NgWebView.this.mWebViewConfig.isFloatView()) {
                        probes[1] = true;
                        NgWebviewProxy2 instance = NgWebviewProxy2.getInstance();
                        if (instance == null) {
                            probes[2] = true;
                            NgWebviewLog.e(NgWebView.TAG, "ngWebviewProxy2 is null");
                            probes[3] = true;
                            return;
                        } else if (instance.isNoDisplayedScreen()) {
                            probes[4] = true;
                            NgWebviewLog.e(NgWebView.TAG, "floatView no displayed on screen");
                            probes[5] = true;
                            return;
                        } else {
                            instance.onLoadNewUrl(url);
                            probes[6] = true;
                            probes[7] = true;
                        }
                    } else {
                        if (NgWebView.this.mIPCManager == null) {
                            probes[8] = true;
                        } else if (!NgWebView.this.mWebViewConfig.isSingleProcess()) {
                            probes[10] = true;
                            JSONObject loadNewUrlObj = new JSONObject();
                            try {
                                probes[11] = true;
                                loadNewUrlObj.put("methodId", "NGWebViewLoadNewUrl");
                                probes[12] = true;
                                // A null url drops the key, so the message would carry only the
                                // methodId.
                                loadNewUrlObj.put("url", url);
                                probes[13] = true;
                                NgWebView.this.mIPCManager.send(loadNewUrlObj.toString());
                            } catch (JSONException e) {
                                probes[14] = true;
                                RuntimeException runtimeException = new RuntimeException(e);
                                probes[15] = true;
                                throw runtimeException;
                            }
                            probes[16] = true;
                            probes[20] = true;
                            return;
                        } else {
                            probes[9] = true;
                        }
                        NgWebviewActivity act = NgWebviewActivity.getInstance();
                        if (act == null) {
                            probes[17] = true;
                            NgWebviewLog.d(NgWebView.TAG, "NgWebviewActivity is null");
                            probes[18] = true;
                            return;
                        }
                        act.onLoadNewUrl(url);
                        probes[19] = true;
                    }
                    probes[20] = true;
                }
            });
            flags[267] = true;
            return;
        } else {
            flags[265] = true;
        }
        NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
        flags[266] = true;
    }

    /**
     * Returns a result to a JavaScript callback in the page. cbId and extra must both be
     * non-empty, and extra must be JSON object text. It is parsed only on the UI thread, so
     * malformed text throws a RuntimeException there rather than to the caller.
     */
    public void callbackToWeb(final String cbId, final String extra) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.i(TAG, "cbid:" + cbId + "\\nextra:" + extra);
        flags[268] = true;
        if (TextUtils.isEmpty(cbId)) {
            flags[269] = true;
        } else if (TextUtils.isEmpty(extra)) {
            flags[270] = true;
        } else {
            Context context = this.mContext;
            if (!(context instanceof Activity)) {
                flags[274] = true;
                NgWebviewLog.e(TAG, "callbackToWeb context no instanceof Activity or is null");
                flags[275] = true;
                return;
            }
            flags[272] = true;
            ((Activity) context).runOnUiThread(new Runnable() {
                private static transient boolean[] $jacocoData;

                private static boolean[] $jacocoInit() {
                    boolean[] data = $jacocoData;
                    if (data != null) {
                        return data;
                    }
                    boolean[] probes = Offline.getProbes(-1145956616927654242L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView$7", 24);
                    $jacocoData = probes;
                    return probes;
                }

                {
                    $jacocoInit()[0] = true;
                }

                @Override
                public void run() {
                    boolean[] probes = $jacocoInit();
                    try {
                        // The parsed object gains methodId and callback_id, which overwrite any
                        // keys of those names in extra. For example extra {"code":0} with cbId 7
                        // becomes an object holding code 0, methodId NGWebViewCallbackToWeb and
                        // callback_id "7".
                        JSONObject executeJSTextObj = new JSONObject(extra);
                        probes[1] = true;
                        executeJSTextObj.put("methodId", "NGWebViewCallbackToWeb");
                        probes[2] = true;
                        executeJSTextObj.put("callback_id", cbId);
                        probes[3] = true;
                        if (NgWebView.this.mWebViewConfig.isFloatView()) {
                            probes[4] = true;
                            NgWebviewProxy2 instance = NgWebviewProxy2.getInstance();
                            if (instance == null) {
                                probes[6] = true;
                                NgWebviewLog.e(NgWebView.TAG, "ngWebviewProxy2 is null");
                                probes[7] = true;
                                return;
                            } else if (instance.isNoDisplayedScreen()) {
                                probes[9] = true;
                                NgWebviewLog.e(NgWebView.TAG, "floatView no displayed on screen");
                                probes[10] = true;
                                return;
                            } else {
                                probes[8] = true;
                                // The floating and in-process paths get cbId separately along with
                                // the enriched object. The IPC path sends only the object, which
                                // already holds callback_id.
                                instance.onJsCallback(cbId, executeJSTextObj.toString());
                                probes[11] = true;
                            }
                            probes[12] = true;
                        } else {
                            if (NgWebView.this.mIPCManager == null) {
                                probes[13] = true;
                            } else if (!NgWebView.this.mWebViewConfig.isSingleProcess()) {
                                probes[15] = true;
                                NgWebView.this.mIPCManager.send(executeJSTextObj.toString());
                                probes[16] = true;
                                probes[23] = true;
                                return;
                            } else {
                                probes[14] = true;
                            }
                            NgWebviewActivity act = NgWebviewActivity.getInstance();
                            if (act == null) {
                                probes[18] = true;
                                NgWebviewLog.d(NgWebView.TAG, "NgWebviewActivity is null");
                                probes[19] = true;
                                return;
                            }
                            probes[17] = true;
                            act.onJsCallback(cbId, executeJSTextObj.toString());
                            probes[20] = true;
                        }
                    } catch (JSONException e) {
                        probes[21] = true;
                        RuntimeException runtimeException = new RuntimeException(e);
                        probes[22] = true;
                        throw runtimeException;
                    }
                    probes[23] = true;
                }
            });
            flags[276] = true;
            return;
        }
        NgWebviewLog.e(TAG, "callbackToWeb cbId or extra is null");
        flags[271] = true;
    }

    /**
     * The lifecycle forwarders follow one pattern: the floating proxy, if it exists, is told
     * before ModulesManager, and each target is skipped when its singleton is null.
     */
    public void onConfigurationChanged(Configuration configuration) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onConfigurationChanged...");
        flags[277] = true;
        if (NgWebviewProxy2.getInstance() == null) {
            flags[278] = true;
        } else {
            flags[279] = true;
            NgWebviewProxy2.getInstance().onConfigurationChanged(configuration);
            flags[280] = true;
        }
        if (ModulesManager.getInst() == null) {
            flags[281] = true;
        } else {
            flags[282] = true;
            ModulesManager.getInst().onConfigurationChanged(configuration);
            flags[283] = true;
        }
        flags[284] = true;
    }

    /**
     * Unlike the other forwarders, this calls ModulesManager without a null check. It passes the
     * argument context to init even when it is null, while the stored context keeps its earlier
     * value.
     */
    public void onCreate(Context context, Bundle bundle) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onCreate...");
        if (context == null) {
            flags[285] = true;
        } else {
            this.mContext = context;
            flags[286] = true;
        }
        ModulesManager.getInst().init(context);
        flags[287] = true;
        ModulesManager.getInst().onCreate(bundle);
        flags[288] = true;
    }

    /**
     * The proxy is resumed before ModulesManager. A floating view opened later is not resumed in
     * hindsight.
     */
    public void onResume() {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onResume...");
        flags[289] = true;
        if (NgWebviewProxy2.getInstance() == null) {
            flags[290] = true;
        } else {
            flags[291] = true;
            NgWebviewProxy2.getInstance().onResume();
            flags[292] = true;
        }
        if (ModulesManager.getInst() == null) {
            flags[293] = true;
        } else {
            flags[294] = true;
            ModulesManager.getInst().onResume();
            flags[295] = true;
        }
        flags[296] = true;
    }

    public void onStop() {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onStop...");
        flags[297] = true;
        if (NgWebviewProxy2.getInstance() == null) {
            flags[298] = true;
        } else {
            flags[299] = true;
            NgWebviewProxy2.getInstance().onStop();
            flags[300] = true;
        }
        if (ModulesManager.getInst() == null) {
            flags[301] = true;
        } else {
            flags[302] = true;
            ModulesManager.getInst().onStop();
            flags[303] = true;
        }
        flags[304] = true;
    }

    /**
     * Every result, whatever its request code, is forwarded to the proxy and ModulesManager before
     * the guard check below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onActivityResult...");
        flags[305] = true;
        NgWebviewLog.d(TAG, "requestCode: " + requestCode);
        flags[306] = true;
        NgWebviewLog.d(TAG, "resultCode: " + resultCode);
        if (data == null) {
            flags[307] = true;
        } else {
            flags[308] = true;
            NgWebviewLog.d(TAG, "data: " + data);
            flags[309] = true;
        }
        if (NgWebviewProxy2.getInstance() == null) {
            flags[310] = true;
        } else {
            flags[311] = true;
            NgWebviewProxy2.getInstance().onActivityResult(requestCode, resultCode, data);
            flags[312] = true;
        }
        if (ModulesManager.getInst() == null) {
            flags[313] = true;
        } else {
            flags[314] = true;
            ModulesManager.getInst().onActivityResult(requestCode, resultCode, data);
            flags[315] = true;
        }
        // Only a request of 2099 with a result of 1099 changes the flag. A null Intent leaves the
        // flag unchanged. A successful close, or a missing extra, allows the next activity open.
        if (requestCode != REQUEST_HAS_OPEN_CODE) {
            flags[316] = true;
        } else if (resultCode != RESULT_HAS_OPEN_CODE) {
            flags[317] = true;
        } else {
            if (data == null) {
                flags[318] = true;
            } else {
                flags[319] = true;
                // A closeWebviewSuccess extra of false keeps the guard set, so the next activity
                // open is still refused.
                this.isActivityHasOpen = !data.getBooleanExtra("closeWebviewSuccess", true);
                flags[320] = true;
            }
            NgWebviewLog.d(TAG, "isActivityHasOpen: " + this.isActivityHasOpen);
            flags[321] = true;
        }
        flags[322] = true;
    }

    /**
     * Both targets receive the back press. The method returns nothing, so callers cannot learn
     * whether either one handled it.
     */
    public void onBackPressed() {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onBackPressed...");
        flags[323] = true;
        if (NgWebviewProxy2.getInstance() == null) {
            flags[324] = true;
        } else {
            flags[325] = true;
            NgWebviewProxy2.getInstance().onBackPressed();
            flags[326] = true;
        }
        if (ModulesManager.getInst() == null) {
            flags[327] = true;
        } else {
            flags[328] = true;
            ModulesManager.getInst().onBackPressed();
            flags[329] = true;
        }
        flags[330] = true;
    }

    /**
     * Wraps the flag as JSON with methodId handleOnMultiWindowModeChanged and sends it through
     * extendFunc with NgWebView and ngWebViewGeneral as the first two arguments. getNetworkType
     * instead passes ngWebViewGeneral and deviceInfo. The JSON is built even when ModulesManager
     * is absent.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onMultiWindowModeChanged...");
        flags[331] = true;
        JSONObject onMultiWindowModeChangedObj = new JSONObject();
        try {
            flags[332] = true;
            onMultiWindowModeChangedObj.put("methodId", "handleOnMultiWindowModeChanged");
            flags[333] = true;
            onMultiWindowModeChangedObj.put("isInMultiWindowMode", isInMultiWindowMode);
        } catch (JSONException e) {
            flags[334] = true;
            RuntimeException runtimeException = new RuntimeException(e);
            flags[335] = true;
            throw runtimeException;
        }
        if (ModulesManager.getInst() == null) {
            flags[336] = true;
        } else {
            flags[337] = true;
            ModulesManager.getInst().extendFunc("NgWebView", "ngWebViewGeneral", onMultiWindowModeChangedObj.toString());
            flags[338] = true;
        }
        flags[339] = true;
    }

    /**
     * Only ModulesManager is told about focus. The floating proxy is not, unlike in onResume,
     * onStop and onBackPressed.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onWindowFocusChanged...");
        flags[340] = true;
        if (ModulesManager.getInst() == null) {
            flags[341] = true;
        } else {
            flags[342] = true;
            ModulesManager.getInst().onWindowFocusChanged(hasFocus);
            flags[343] = true;
        }
        flags[344] = true;
    }

    /**
     * Permission results go only to ModulesManager, so the floating proxy never sees them through
     * this class.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.e(TAG, "onRequestPermissionsResult...");
        flags[345] = true;
        if (ModulesManager.getInst() == null) {
            flags[346] = true;
        } else {
            flags[347] = true;
            ModulesManager.getInst().onRequestPermissionsResult(requestCode, permissions, grantResults);
            flags[348] = true;
        }
        flags[349] = true;
    }

    /**
     * onStart, onPause and onRestart reach only ModulesManager. This class gives the floating
     * proxy no start, pause or restart notice.
     */
    public void onStart() {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onStart...");
        flags[350] = true;
        if (ModulesManager.getInst() == null) {
            flags[351] = true;
        } else {
            flags[352] = true;
            ModulesManager.getInst().onStart();
            flags[353] = true;
        }
        flags[354] = true;
    }

    public void onPause() {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onPause...");
        flags[355] = true;
        if (ModulesManager.getInst() == null) {
            flags[356] = true;
        } else {
            flags[357] = true;
            ModulesManager.getInst().onPause();
            flags[358] = true;
        }
        flags[359] = true;
    }

    public void onRestart() {
        boolean[] flags = $jacocoInit();
        NgWebviewLog.d(TAG, "onRestart...");
        flags[360] = true;
        if (ModulesManager.getInst() == null) {
            flags[361] = true;
        } else {
            flags[362] = true;
            ModulesManager.getInst().onRestart();
            flags[363] = true;
        }
        flags[364] = true;
    }

    /**
     * Fetches this class's probe array of 369 slots once from the JaCoCo offline runtime, keyed by
     * a class id and name, and caches it in $jacocoData for every later method call.
     */
    private static boolean[] $jacocoInit() {
        boolean[] data = $jacocoData;
        if (data != null) {
            return data;
        }
        boolean[] probes = Offline.getProbes(1334573493799419122L, "com/netease/ntunisdk/modules/ngwebviewgeneral/NgWebView", 369);
        $jacocoData = probes;
        return probes;
    }
}
