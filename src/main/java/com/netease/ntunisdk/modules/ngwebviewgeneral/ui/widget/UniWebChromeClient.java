/*
 * Routes WebView chrome events for one UniWebView. Most callbacks first offer the event to the
 * object returned by UniWebView.access$1000. The WebChromeClient default runs only when that
 * object is null or its handle method returns false. File choosing, geolocation and camera
 * requests otherwise work through UniWebView state reached by its static access$ methods: the
 * callback is stored on the view first, then a picker is opened, the callback is handed to
 * WBH5FaceVerifySDK, or a JSON permission request is sent through ModulesManager.extendFunc. When
 * access$1100 reports an independent webview, that extra handling is skipped.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.faceverify.WBH5FaceVerifySDK;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private client bound to one view; beyond that reference it keeps only the shared probe
 * array.
 */
class UniWebChromeClient extends WebChromeClient {
    /**
     * Coverage probe flags shared by every instance and filled once by $jacocoInit; each probes[n]
     * = true line only records that a branch ran and never changes behaviour.
     */
    private static transient /* synthetic */ boolean[] $jacocoData;

    /**
     * The view whose state every callback reads and writes, always through UniWebView's static
     * access$ methods rather than through fields here.
     */
    final /* synthetic */ UniWebView uniWebView;

    UniWebChromeClient(UniWebView _uniWebView) {
        boolean[] probes = $jacocoInit();
        this.uniWebView = _uniWebView;
        probes[0] = true;
    }

    /**
     * Consumed when the access$1000 delegate exists and its handleOnProgressChanged returns true;
     * in every other case, including a null delegate, the WebChromeClient default runs.
     */
    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int newProgress) {
        boolean[] probes = $jacocoInit();
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[1] = true;
        } else if (UniWebView.access$1000(this.uniWebView).handleOnProgressChanged(webView, newProgress)) {
            probes[3] = true;
            return;
        } else {
            probes[2] = true;
        }
        super.onProgressChanged(webView, newProgress);
        probes[4] = true;
    }

    /**
     * Same delegate-first pattern: a true from handleOnReceivedTitle suppresses the default.
     */
    @Override // android.webkit.WebChromeClient
    public void onReceivedTitle(WebView view, String title) {
        boolean[] probes = $jacocoInit();
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[5] = true;
        } else if (UniWebView.access$1000(this.uniWebView).handleOnReceivedTitle(view, title)) {
            probes[7] = true;
            return;
        } else {
            probes[6] = true;
        }
        super.onReceivedTitle(view, title);
        probes[8] = true;
    }

    /**
     * Returns true at once when the delegate takes the new-window request, otherwise the default's
     * result; under the WebView contract a true result means the handler must send resultMsg
     * itself.
     */
    @Override // android.webkit.WebChromeClient
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        boolean[] probes = $jacocoInit();
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[9] = true;
        } else if (UniWebView.access$1000(this.uniWebView).handleOnCreateWindow(webView, isDialog, isUserGesture, resultMsg)) {
            probes[11] = true;
            return true;
        } else {
            probes[10] = true;
        }
        boolean onCreateWindow = super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        probes[12] = true;
        return onCreateWindow;
    }

    /**
     * Logs each alert, then lets the delegate claim it; a claimed alert returns true, which tells
     * WebView not to show its own dialog, so the delegate then has to confirm or cancel result.
     */
    @Override // android.webkit.WebChromeClient
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onJsAlert...");
        probes[13] = true;
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[14] = true;
        } else if (UniWebView.access$1000(this.uniWebView).handleOnJsAlert(view, url, message, result)) {
            probes[16] = true;
            return true;
        } else {
            probes[15] = true;
        }
        boolean onJsAlert = super.onJsAlert(view, url, message, result);
        probes[17] = true;
        return onJsAlert;
    }

    /**
     * Prompts are never offered to the delegate; they are only logged and left to the default
     * behaviour.
     */
    @Override // android.webkit.WebChromeClient
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onJsPrompt...");
        probes[18] = true;
        boolean onJsPrompt = super.onJsPrompt(view, url, message, defaultValue, result);
        probes[19] = true;
        return onJsPrompt;
    }

    /**
     * Confirms, like prompts, bypass the delegate and use the default.
     */
    @Override // android.webkit.WebChromeClient
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onJsConfirm...");
        probes[20] = true;
        boolean onJsConfirm = super.onJsConfirm(view, url, message, result);
        probes[21] = true;
        return onJsConfirm;
    }

    /**
     * Forwarded to the delegate only; with a null delegate the request is dropped, and the
     * superclass method is never called.
     */
    @Override // android.webkit.WebChromeClient
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", " onShowCustomView");
        probes[22] = true;
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[23] = true;
        } else {
            probes[24] = true;
            UniWebView.access$1000(this.uniWebView).handleOnShowCustomView(view, callback);
            probes[25] = true;
        }
        probes[26] = true;
    }

    /**
     * Mirrors onShowCustomView: only the delegate can hide the view, and nothing happens without
     * one.
     */
    @Override // android.webkit.WebChromeClient
    public void onHideCustomView() {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onHideCustomView");
        probes[27] = true;
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[28] = true;
        } else {
            probes[29] = true;
            UniWebView.access$1000(this.uniWebView).handleOnHideCustomView();
            probes[30] = true;
        }
        probes[31] = true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        boolean[] probes = $jacocoInit();
        if (UniWebView.access$1100(this.uniWebView).isIndependentWebview()) {
            probes[32] = true;
            return;
        }
        // Stored before any branch, so the callback and accept type sit on the view whichever
        // route follows, the face-verify one included.
        UniWebView.access$2302(this.uniWebView, uploadMsg);
        probes[33] = true;
        UniWebView.access$2402(this.uniWebView, acceptType);
        probes[34] = true;
        NgWebviewLog.d("UniSDK UniWebView", "isDeleteCamera: " + UniWebView.access$1100(this.uniWebView).isDeleteCamera());
        probes[35] = true;
        NgWebviewLog.d("UniSDK UniWebView", "isShowCamera: " + UniWebView.access$1100(this.uniWebView).isShowCamera());
        probes[36] = true;
        // Only acceptType is given to the SDK; the WebView and params arguments are null on this
        // legacy path.
        if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(null, null, acceptType)) {
            probes[37] = true;
            WBH5FaceVerifySDK.getInstance().setmUploadMessage(uploadMsg);
            probes[38] = true;
        } else {
            // isDeleteCamera takes priority: when it is set, isShowCamera is never read and
            // control falls through to access$2600, as it does when neither flag is set.
            if (UniWebView.access$1100(this.uniWebView).isDeleteCamera()) {
                probes[39] = true;
            } else if (UniWebView.access$1100(this.uniWebView).isShowCamera()) {
                // mPickImgByHtml is a static UniWebView field, so the flag is shared by every view
                // instance; the camera route returns straight after, which skips the access$2600
                // call below.
                UniWebView.mPickImgByHtml = true;
                probes[41] = true;
                UniWebView.access$2500(this.uniWebView, 999, null, acceptType);
                probes[42] = true;
                probes[45] = true;
                return;
            } else {
                probes[40] = true;
            }
            UniWebView.mPickImgByHtml = true;
            probes[43] = true;
            UniWebView.access$2600(this.uniWebView, acceptType);
            probes[44] = true;
        }
        probes[45] = true;
    }

    /**
     * Returns true when this class has taken over filePathCallback, and false for an independent
     * webview so WebView's default applies. Checks run in this order: delegate, independent
     * webview, storing callback and params, face verification, camera picker, then a plain picker
     * chosen by mode.
     */
    @Override // android.webkit.WebChromeClient
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        boolean[] probes = $jacocoInit();
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[46] = true;
        } else if (UniWebView.access$1000(this.uniWebView).handleOnShowFileChooser(webView, filePathCallback, fileChooserParams)) {
            probes[48] = true;
            return true;
        } else {
            probes[47] = true;
        }
        // Checked after the delegate, so a delegate can still handle choosers for an independent
        // webview.
        if (UniWebView.access$1100(this.uniWebView).isIndependentWebview()) {
            probes[49] = true;
            return false;
        }
        // Stored before any route, so the picker or the permission flow can reach the callback and
        // params through the view.
        UniWebView.access$2702(this.uniWebView, filePathCallback);
        probes[50] = true;
        UniWebView.access$2802(this.uniWebView, fileChooserParams);
        probes[51] = true;
        NgWebviewLog.d("UniSDK UniWebView", "fileChooser mode: " + fileChooserParams.getMode());
        probes[52] = true;
        NgWebviewLog.d("UniSDK UniWebView", "isDeleteCamera: " + UniWebView.access$1100(this.uniWebView).isDeleteCamera());
        probes[53] = true;
        NgWebviewLog.d("UniSDK UniWebView", "isShowCamera: " + UniWebView.access$1100(this.uniWebView).isShowCamera());
        probes[54] = true;
        // With isDeleteCamera set, both face verification and the camera picker are skipped and
        // only the mode-based picker below runs.
        if (UniWebView.access$1100(this.uniWebView).isDeleteCamera()) {
            probes[55] = true;
        } else if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(webView, fileChooserParams, null)) {
            probes[57] = true;
            WBH5FaceVerifySDK.getInstance().setmUploadCallbackAboveL(filePathCallback);
            probes[58] = true;
            // Old-mode face verification starts directly when the device is below API 23 or the
            // app targets below 23, because neither case uses runtime permissions; for example API
            // 30 with target 22 goes straight to tencentOldModeFaceVerify.
            if (Build.VERSION.SDK_INT < 23) {
                probes[59] = true;
            } else if (DeviceUtil.getTargetSdkVersion(this.uniWebView.getContext()) >= 23) {
                probes[61] = true;
                // Runs before the LanguageUtil static texts below are read into the JSON; its
                // return value is ignored.
                LanguageUtil.getPermissionText(this.uniWebView.getContext(), 327, UniWebView.access$1100(this.uniWebView));
                probes[62] = true;
                // Permission request for ModulesManager.extendFunc; its extra tag
                // webOldModeFaceVerifyCamera differs from the webTrtcFaceVerifyCamera tag used in
                // onPermissionRequest.
                JSONObject cameraPermissionRationaleJson = new JSONObject();
                try {
                    probes[63] = true;
                    cameraPermissionRationaleJson.put("methodId", "requestPermission");
                    probes[64] = true;
                    cameraPermissionRationaleJson.put("permissionName", "android.permission.CAMERA");
                    probes[65] = true;
                    cameraPermissionRationaleJson.put("firstText", LanguageUtil.msg);
                    probes[66] = true;
                    cameraPermissionRationaleJson.put("retryText", LanguageUtil.msg);
                    probes[67] = true;
                    cameraPermissionRationaleJson.put("positiveText", LanguageUtil.sure);
                    probes[68] = true;
                    cameraPermissionRationaleJson.put("negativeText", LanguageUtil.cancel);
                    probes[69] = true;
                    cameraPermissionRationaleJson.put("refuseTip", LanguageUtil.refuseTip);
                    probes[70] = true;
                    cameraPermissionRationaleJson.put("firstTwoBtn", "true");
                    probes[71] = true;
                    cameraPermissionRationaleJson.put("shouldRetry", "false");
                    probes[72] = true;
                    cameraPermissionRationaleJson.put("showDialog", LanguageUtil.enablePermissionTip);
                    probes[73] = true;
                    cameraPermissionRationaleJson.put("gotoSetting", "true");
                    probes[74] = true;
                    cameraPermissionRationaleJson.put("gotoSettingReason", LanguageUtil.settingTip);
                    probes[75] = true;
                    cameraPermissionRationaleJson.put("extra", "webOldModeFaceVerifyCamera");
                    probes[76] = true;
                } catch (JSONException e) {
                    probes[77] = true;
                    NgWebviewLog.e("UniSDK UniWebView", "request camera permission JSONException: " + e.getMessage());
                    probes[78] = true;
                    ModulesManager.getInst().extendFunc("uniWebView", "permission", cameraPermissionRationaleJson.toString());
                    probes[79] = true;
                    probes[91] = true;
                    return true;
                }
                // On this path face verification is not started here; the method returns without
                // calling tencentOldModeFaceVerify.
                ModulesManager.getInst().extendFunc("uniWebView", "permission", cameraPermissionRationaleJson.toString());
                probes[79] = true;
                probes[91] = true;
                return true;
            } else {
                probes[60] = true;
            }
            // Reached when the device or target SDK is below 23; verification runs with no
            // permission request and the chooser is reported as handled.
            this.uniWebView.tencentOldModeFaceVerify();
            probes[80] = true;
            probes[91] = true;
            return true;
        } else {
            probes[56] = true;
        }
        if (UniWebView.access$1100(this.uniWebView).isDeleteCamera()) {
            probes[81] = true;
        } else if (UniWebView.access$1100(this.uniWebView).isShowCamera()) {
            UniWebView.mPickImgByHtml = true;
            probes[83] = true;
            // The camera-capable picker gets the mode, the accept types and an empty capture
            // string, unlike the legacy path, which passes 999, null and acceptType.
            UniWebView.access$2500(this.uniWebView, fileChooserParams.getMode(), fileChooserParams.getAcceptTypes(), "");
            probes[84] = true;
            probes[91] = true;
            return true;
        } else {
            probes[82] = true;
        }
        UniWebView.mPickImgByHtml = true;
        probes[85] = true;
        // Mode 1 (FileChooserParams.MODE_OPEN_MULTIPLE) asks access$2900 for multiple selection
        // and mode 0 (MODE_OPEN) for a single file; any other mode, such as MODE_SAVE (3), opens
        // nothing here yet still returns true.
        if (fileChooserParams.getMode() == 1) {
            probes[86] = true;
            UniWebView.access$2900(this.uniWebView, fileChooserParams.getAcceptTypes(), true);
            probes[87] = true;
        } else if (fileChooserParams.getMode() != 0) {
            probes[88] = true;
        } else {
            probes[89] = true;
            UniWebView.access$2900(this.uniWebView, fileChooserParams.getAcceptTypes(), false);
            probes[90] = true;
        }
        probes[91] = true;
        return true;
    }

    /**
     * Stores callback and origin before anything else, so they are kept on the view even for an
     * independent webview, where nothing more happens and callback is not invoked. Otherwise the
     * delegate is told, and then location is either requested through ModulesManager or granted at
     * once.
     */
    @Override // android.webkit.WebChromeClient
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        boolean[] probes = $jacocoInit();
        UniWebView.access$102(this.uniWebView, callback);
        probes[92] = true;
        UniWebView.access$002(this.uniWebView, origin);
        probes[93] = true;
        if (!UniWebView.access$1100(this.uniWebView).isIndependentWebview()) {
            probes[94] = true;
            // A delegate failure is only logged; whether or not the delegate handled the prompt,
            // the permission logic below still runs.
            try {
                if (UniWebView.access$1000(this.uniWebView) == null) {
                    probes[96] = true;
                } else {
                    probes[97] = true;
                    UniWebView.access$1000(this.uniWebView).handleOnGeolocationPermissionsShowPrompt(origin, callback);
                    probes[98] = true;
                }
                probes[99] = true;
            } catch (Exception geolocationException) {
                probes[100] = true;
                NgWebviewLog.e("UniSDK UniWebView", "onGeolocationPermissionsShowPrompt Exception: " + geolocationException.getMessage());
                probes[101] = true;
            }
            NgWebviewLog.d("UniSDK UniWebView", "getTargetSdkVersion(getContext()): " + DeviceUtil.getTargetSdkVersion(this.uniWebView.getContext()));
            probes[102] = true;
            // Same API 23 gate as elsewhere: both the device and the target SDK must be 23 or
            // higher for a runtime request.
            if (Build.VERSION.SDK_INT < 23) {
                probes[103] = true;
            } else if (DeviceUtil.getTargetSdkVersion(this.uniWebView.getContext()) >= 23) {
                probes[105] = true;
                JSONObject locationPermissionRationaleJson = new JSONObject();
                try {
                    probes[106] = true;
                    locationPermissionRationaleJson.put("methodId", "requestPermission");
                    probes[107] = true;
                    // Both location permissions travel as one comma-separated string in
                    // permissionName.
                    locationPermissionRationaleJson.put("permissionName", "android.permission.ACCESS_COARSE_LOCATION,android.permission.ACCESS_FINE_LOCATION");
                    probes[108] = true;
                    locationPermissionRationaleJson.put("firstText", LanguageUtil.getStringForLanguageCode(this.uniWebView.getContext(), R.string.ng_wv_position_description));
                    probes[109] = true;
                    locationPermissionRationaleJson.put("retryText", LanguageUtil.getStringForLanguageCode(this.uniWebView.getContext(), R.string.ng_wv_position_description));
                    probes[110] = true;
                    locationPermissionRationaleJson.put("positiveText", LanguageUtil.getStringForLanguageCode(this.uniWebView.getContext(), R.string.ng_wv_continue));
                    probes[111] = true;
                    locationPermissionRationaleJson.put("negativeText", LanguageUtil.getStringForLanguageCode(this.uniWebView.getContext(), R.string.ng_wv_cancel));
                    probes[112] = true;
                    locationPermissionRationaleJson.put("firstTwoBtn", "true");
                    probes[113] = true;
                    locationPermissionRationaleJson.put("shouldRetry", "false");
                    probes[114] = true;
                    locationPermissionRationaleJson.put("showDialog", "true");
                    probes[115] = true;
                    locationPermissionRationaleJson.put("gotoSetting", "true");
                    probes[116] = true;
                    locationPermissionRationaleJson.put("gotoSettingReason", LanguageUtil.getStringForLanguageCode(this.uniWebView.getContext(), R.string.ng_wv_open_position_tips));
                    probes[117] = true;
                } catch (JSONException e) {
                    probes[118] = true;
                    NgWebviewLog.e("UniSDK UniWebView", "request location permission JSONException: " + e.getMessage());
                    probes[119] = true;
                }
                // Returns without invoking callback; the callback and origin stay stored on the
                // view.
                ModulesManager.getInst().extendFunc("uniWebView", "permission", locationPermissionRationaleJson.toString());
                probes[120] = true;
                NgWebviewLog.d("UniSDK UniWebView", "onGeolocationPermissionsShowPrompt...");
                probes[121] = true;
                probes[124] = true;
                return;
            } else {
                probes[104] = true;
            }
            NgWebviewLog.d("UniSDK UniWebView", "no need to request location Permission...");
            probes[122] = true;
            // invoke(origin, true, false) allows this request without retaining the decision, so
            // WebView asks again on the next request.
            callback.invoke(origin, true, false);
            probes[123] = true;
            probes[124] = true;
            return;
        }
        probes[95] = true;
    }

    /**
     * Offers the request to the delegate first. Unclaimed requests from an independent webview, a
     * null request or a null origin are neither granted nor denied here. Otherwise each requested
     * resource is logged, and only VIDEO_CAPTURE triggers camera handling; other resources get no
     * answer from this method.
     */
    @Override // android.webkit.WebChromeClient
    public void onPermissionRequest(PermissionRequest request) {
        boolean[] probes = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "onPermissionRequest...");
        probes[125] = true;
        if (UniWebView.access$1000(this.uniWebView) == null) {
            probes[126] = true;
        } else if (UniWebView.access$1000(this.uniWebView).handleOnPermissionRequest(request)) {
            probes[128] = true;
            return;
        } else {
            probes[127] = true;
        }
        if (UniWebView.access$1100(this.uniWebView).isIndependentWebview()) {
            probes[129] = true;
        } else if (request == null) {
            probes[130] = true;
            probes[132] = true;
        } else if (request.getOrigin() == null) {
            probes[131] = true;
            probes[132] = true;
        } else {
            // A request that lists VIDEO_CAPTURE twice runs the camera handling twice, storing the
            // same request each time.
            String[] resources = request.getResources();
            int length = resources.length;
            int i = 0;
            probes[133] = true;
            while (i < length) {
                String resource = resources[i];
                probes[134] = true;
                NgWebviewLog.d("UniSDK UniWebView", "resource : " + resource);
                probes[135] = true;
                if (!"android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
                    probes[136] = true;
                } else {
                    probes[137] = true;
                    // Stored on the view before either camera route runs.
                    UniWebView.access$3002(this.uniWebView, request);
                    probes[138] = true;
                    // Below API 23, or when the app targets below 23, the view handles the camera
                    // request directly; otherwise a runtime CAMERA request tagged
                    // webTrtcFaceVerifyCamera goes through ModulesManager.
                    if (Build.VERSION.SDK_INT < 23) {
                        probes[139] = true;
                        this.uniWebView.handleOnCameraPermissionRequest();
                        probes[160] = true;
                    } else if (DeviceUtil.getTargetSdkVersion(this.uniWebView.getContext()) >= 23) {
                        probes[141] = true;
                        LanguageUtil.getPermissionText(this.uniWebView.getContext(), 327, UniWebView.access$1100(this.uniWebView));
                        probes[142] = true;
                        JSONObject cameraPermissionRationaleJson = new JSONObject();
                        try {
                            probes[143] = true;
                            cameraPermissionRationaleJson.put("methodId", "requestPermission");
                            probes[144] = true;
                            cameraPermissionRationaleJson.put("permissionName", "android.permission.CAMERA");
                            probes[145] = true;
                            cameraPermissionRationaleJson.put("firstText", LanguageUtil.msg);
                            probes[146] = true;
                            cameraPermissionRationaleJson.put("retryText", LanguageUtil.msg);
                            probes[147] = true;
                            cameraPermissionRationaleJson.put("positiveText", LanguageUtil.sure);
                            probes[148] = true;
                            cameraPermissionRationaleJson.put("negativeText", LanguageUtil.cancel);
                            probes[149] = true;
                            cameraPermissionRationaleJson.put("refuseTip", LanguageUtil.refuseTip);
                            probes[150] = true;
                            cameraPermissionRationaleJson.put("firstTwoBtn", "true");
                            probes[151] = true;
                            cameraPermissionRationaleJson.put("shouldRetry", "false");
                            probes[152] = true;
                            cameraPermissionRationaleJson.put("showDialog", LanguageUtil.enablePermissionTip);
                            probes[153] = true;
                            cameraPermissionRationaleJson.put("gotoSetting", "true");
                            probes[154] = true;
                            cameraPermissionRationaleJson.put("gotoSettingReason", LanguageUtil.settingTip);
                            probes[155] = true;
                            cameraPermissionRationaleJson.put("extra", "webTrtcFaceVerifyCamera");
                            probes[156] = true;
                        } catch (JSONException e) {
                            probes[157] = true;
                            NgWebviewLog.e("UniSDK UniWebView", "request camera permission JSONException: " + e.getMessage());
                            probes[158] = true;
                        }
                        ModulesManager.getInst().extendFunc("uniWebView", "permission", cameraPermissionRationaleJson.toString());
                        probes[159] = true;
                    } else {
                        probes[140] = true;
                        this.uniWebView.handleOnCameraPermissionRequest();
                        probes[160] = true;
                    }
                }
                i++;
                probes[161] = true;
            }
            probes[162] = true;
        }
    }

    /**
     * Fetches the 163 probe flags once from the JaCoCo Offline runtime and caches them in
     * $jacocoData; later calls return the cached array.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] probes = $jacocoData;
        if (probes == null) {
            probes = Offline.getProbes(42673278031493638L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$7", 163);
            $jacocoData = probes;
        }
        return probes;
    }
}
