/*
 * Answers the page's getH5cBasicInfo call with one JSON snapshot of the host environment.
 * handleRequest first runs validate, which requires an H5cWebView, an H5CWebViewActivity context
 * and a registered h5c controller; any failure is answered with code 6 and the reason text.
 * Otherwise populateResult fills a single object from BaseData, the h5c controller, the activity
 * and the builders for local abilities, container info and app config, and that object is returned
 * with code 0. The JSON keys written here are what the page reads, so renaming one changes what
 * the page receives.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.msg.H5CBaseMsg;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5CWebViewDelegate;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

public class GetH5cBasicInfoHandler extends FinanceHandler<H5CBaseMsg> {
    @Override
    protected H5CBaseMsg buildMsgFromJson(JSONObject jo) {
        return new H5CBaseMsg(jo);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5CBaseMsg msg, JsCallback callback) {
        // validate returns null when every check passes, so the empty-or-null test is the pass
        // condition and any other string is sent as the error message.
        String err = validate(webView, context);
        if (!TextUtils.isEmpty(err)) {
            callback.confirm(FinanceRep.createRep(6, err, "getH5cBasicInfo"));
            return;
        }

        JSONObject result = new JSONObject();

        // populateResult fills result in place and catches its own exceptions, so the reply below
        // is code 0 even when only some keys were written.
        populateResult(webView, result, context, msg);

        callback.confirm(createRep(0, result));

    }

    /**
     * Checks run in order and the first failure wins; a plain WebView gets "webView is not
     * H5cWebView" before the context is examined. The casts and controller calls in populateResult
     * rely on these checks having passed.
     */
    private String validate(WebView webView, Context context) {
        if (!(webView instanceof H5cWebView)) {
            return "webView is not H5cWebView";
        }
        if (!(context instanceof H5CWebViewActivity)) {
            return "context is not H5CWebViewActivity";
        }
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller == null) {
            return "H5CController is null";
        }
        return null;
    }

    /**
     * When BaseData.appConfig is null an empty object is returned, so the page still gets an
     * appConfig key, just with no fields.
     */
    private JSONObject getAppConfig() {
        JSONObject result = new JSONObject();
        AppConfig appConfig = BaseData.appConfig;
        if (appConfig != null) {
            LogicUtil.jsonPut(result, "showFailToast", appConfig.isShowFailToast());
            LogicUtil.jsonPut(result, "showPayResult", appConfig.isShowPayResult());

            LogicUtil.jsonPut(result, "dataEventInfo", BaseData.dataEventInfo);
            LogicUtil.jsonPut(result, "showPayBackgroundImage", BaseData.appConfig.isShowPayFullScreen());
        }
        return result;
    }

    /**
     * All keys are written in sequence inside one try; if a step throws, the keys already written
     * stay, the rest are skipped, and the exception is reported under code EP01G0.
     */
    private void populateResult(WebView webView, JSONObject result, Context context, H5CBaseMsg msg) {
        try {
            // Not null here, because validate already rejected a missing h5c controller.
            H5CController h5c = (H5CController) ControllerRouter.getController("h5c");

            LogicUtil.jsonPut(result, "localAbilities", getLocalAbilities(context));

            LogicUtil.jsonPut(result, "localCallingParam", h5c.getCallingParams());

            LogicUtil.jsonPut(result, "containerInfo", getH5cContainerInfo(webView, context, msg));

            LogicUtil.jsonPut(result, "appConfig", getAppConfig());

            LogicUtil.jsonPut(result, "bizResult", H5cBizResultMsg.toJson(h5c.getH5cBizResult()));

            // This cast depends on validate having confirmed the context type.
            LogicUtil.jsonPut(result, "pageInitData", ((H5CWebViewActivity) context).getPageInitData());

            // When eventTrackingMap is null the key is left out entirely rather than sent as null.
            if (BaseData.eventTrackingMap != null)
                LogicUtil.jsonPut(result, "eventTrackingMap", new JSONObject(BaseData.eventTrackingMap));

            // 用户的核心ID 和 crosId
            if (!TextUtils.isEmpty(BaseData.getBus().coreAccountId)) {

                // userInfo is only sent when coreAccountId is non-empty; crosId is copied as is,
                // even when empty.
                JSONObject userInfo = new JSONObject();
                userInfo.put("coreAccountId", BaseData.getBus().coreAccountId);
                userInfo.put("crosId", BaseData.getBus().crosId);

                LogicUtil.jsonPut(result, "userInfo", userInfo);
            }

            LogicUtil.jsonPut(result, "performance", SpeedManager.getInstance().getH5cPerformanceInfo());

        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01G0");
        }
    }

    /**
     * 判断当前SDK能力支持能力
     */
    private JSONObject getLocalAbilities(Context context) {
        // ocr is true only when the router supports bank OCR and the stored scan switch is on;
        // that switch reads as false if it was never saved.
        JSONObject result = new JSONObject();
        // 是否支持银行卡OCR
        LogicUtil.jsonPut(result, "ocr", ControllerRouter.isSupportBankOcr() &&
                SharedPreferencesUtil.readBoolean(context, "epaysdk_bankcard_scan_state", false));

        LogicUtil.jsonPut(result, "cphone", ControllerRouter.isSupportCphone(context));

        // 微信支付能力
        LogicUtil.jsonPut(result, "isSupportWXPay", isSupportWxPay());
        // 银联支付能力
        LogicUtil.jsonPut(result, "isSupportUPPay", isSupportUPPay());

        // 是否支持SDK的人脸识别能力
        LogicUtil.jsonPut(result, "isSupportSDKFaceDetect", ControllerRouter.isSupportFaceSdk());
        return result;
    }

    /**
     * 根据类名，判断是否在classpath上
     */
    private static boolean hasClass(String className) {
        // Probing with Class.forName reports which optional libraries are on the classpath; only
        // ClassNotFoundException maps to false, while other errors raised by loading the class
        // propagate.
        try {
            Class.forName(className);
        } catch (ClassNotFoundException ignored) {
            return false;
        }
        return true;
    }

    /**
     * Both classes must be present; finding only one of them gives false.
     */
    private boolean isSupportUPPay() {
        boolean unionPayPolicy =hasClass("com.netease.nepaggregate.sdk.unionpay.UPPayPolicy");
        boolean unionPayAssistEx =hasClass("com.unionpay.UPPayAssistEx");
        return unionPayPolicy&&unionPayAssistEx;
    }

    /**
     * Same rule as isSupportUPPay: both classes must load for true.
     */
    private boolean isSupportWxPay() {
        boolean wxPayPolicy=hasClass("com.netease.nepaggregate.sdk.wxpay.WePayPolicy");
        boolean wxPay=hasClass("com.tencent.mm.opensdk.openapi.IWXAPI");
        return wxPayPolicy&&wxPay;
    }

    /**
     * H5C容器的信息
     */
    private JSONObject getH5cContainerInfo(WebView webView, Context context, H5CBaseMsg msg) {
        // Collects app identity, device model and OS level, SDK version, title bar state,
        // fingerprint readiness and offline hit counts for the page's container.
        JSONObject result = new JSONObject();

        LogicUtil.jsonPut(result, "appId", BaseData.appId);
        LogicUtil.jsonPut(result, "appVersion", BaseData.appVersionFromSelf);
        LogicUtil.jsonPut(result, "appBuildVersion", BaseData.appVersionCodeFromSelf);
        LogicUtil.jsonPut(result, "appName", BaseData.appNameFromSelf);

        LogicUtil.jsonPut(result, "deviceModel", android.os.Build.MODEL); // 返回当前手机的Model名称
        LogicUtil.jsonPut(result, "deviceModelDesc", BaseConstants.PHONE_MODEL_NAME);
        LogicUtil.jsonPut(result, "deviceSysVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));

        // The replace strips the "android" prefix, so the page receives only the version digits.
        LogicUtil.jsonPut(result, "sdkVersion", "android7.12.26".replace("android", ""));

        if (context instanceof H5CWebViewActivity) {
            LogicUtil.jsonPut(result, "titleBarVisible", ((H5CWebViewActivity) context).isTitleBarVisible());
        }

        //指纹支付能力信息
        LogicUtil.jsonPut(result, "userAuthType", "FINGERPRINT");
        LogicUtil.jsonPut(result, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(context));
        FingerPrintHelper fingerPrintHelper = new FingerPrintHelper(context.getApplicationContext());
        // The token check uses the account the page named and falls back to the current account
        // when the message carries none.
        String accountId = msg.accountId;
        if (TextUtils.isEmpty(accountId)) {
            accountId = BaseData.getCurrentAccountId();
        }
        LogicUtil.jsonPut(result, "hasPayToken", fingerPrintHelper.containsToken(accountId));

        LogicUtil.jsonPut(result, "invokeByH5", BaseData.invokeByH5);

        // ofpHitCount is the sum of the two counters, so 2 old-source hits plus 3 new-source hits
        // give 5; with no delegate both keys are left out.
        if (webView instanceof H5cWebView) {
            H5CWebViewDelegate h5CWebViewDelegate = ((H5cWebView) webView).h5CWebViewDelegate;
            if (h5CWebViewDelegate != null) {
                //增加ofp命中情况
                LogicUtil.jsonPut(result, "ofpHitCount",
                        h5CWebViewDelegate.offlineOldSourceHitTimes + h5CWebViewDelegate.offlineSourceHitTimes);
                LogicUtil.jsonPut(result, "ofpHitEntry", h5CWebViewDelegate.offlineSourceEntryHit);
            }
        }
        return result;
    }

}
