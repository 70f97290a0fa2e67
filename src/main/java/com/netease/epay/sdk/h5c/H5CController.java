/*
 * Runs an H5C page business under the "h5c" route. Loading the class registers hybrid handlers for
 * the page's commands and URL mappings for the pay, passwdFreePay and verifySms routes. start
 * opens H5CWebViewActivity with the params' url and pageInitData. deal stores the event's code and
 * msg as the business result, finishes the event's activity and exits. callingParam is kept for
 * pages and before-actions to read.
 */
package com.netease.epay.sdk.h5c;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.handle.GetDeviceInfoHandler;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.hybrid.BiometricAuthHandler;
import com.netease.epay.sdk.h5c.hybrid.CertificateHandler;
import com.netease.epay.sdk.h5c.hybrid.CloudPayHandler;
import com.netease.epay.sdk.h5c.hybrid.FaceDetectHandler;
import com.netease.epay.sdk.h5c.hybrid.GetH5cBasicInfoHandler;
import com.netease.epay.sdk.h5c.hybrid.WxPayHandler;
import com.netease.epay.sdk.h5c.mapper.PasswordFreePayUrlMapper;
import com.netease.epay.sdk.h5c.mapper.PayControllerUrlMapper;
import com.netease.epay.sdk.h5c.mapper.VerifySmsControllerMapper;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;

import org.json.JSONObject;

/**
 * Route "h5c": a business run by an H5C page. params: url (the page), callingParam (what the page
 * reads as localCallingParam). The page's commands reach the hybrid handlers registered here.
 */
public class H5CController extends BaseController {
    static {
        // The static block runs once, when the class is first loaded, so these handlers and
        // mappings are registered only after something first uses H5CController.
        Hybrid.addHandlerType("biometricAuth", BiometricAuthHandler.class);
        Hybrid.addHandlerType("certificate", CertificateHandler.class);
        Hybrid.addHandlerType("wxPay", WxPayHandler.class);
        Hybrid.addHandlerType("cloudPay", CloudPayHandler.class);
        Hybrid.addHandlerType("faceDetect", FaceDetectHandler.class);
        Hybrid.addHandlerType("getH5cBasicInfo", GetH5cBasicInfoHandler.class);
        Hybrid.addHandlerType("getDeviceInfo", GetDeviceInfoHandler.class);
        ControllerRouter.addUrlMapping("pay", new PayControllerUrlMapper(null));
        ControllerRouter.addUrlMapping("passwdFreePay", new PasswordFreePayUrlMapper(null));
        ControllerRouter.addUrlMapping("verifySms", new VerifySmsControllerMapper(null));
    }

    private final JSONObject callingParams;
    private H5cBizResultMsg h5cBizResult;

    public H5CController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        JSONObject calling = this.params.optJSONObject("callingParam");
        // A missing or non-object callingParam becomes an empty object, so getCallingParams never
        // returns null and PayPreAction can call has() on it directly.
        callingParams = calling == null ? new JSONObject() : calling;
    }

    @Override
    public void start(Context context) {
        // A missing url reaches launch as an empty string through optString, and a missing
        // pageInitData reaches it as null.
        H5CWebViewActivity.launch(context, params.optString("url"), params.optJSONObject("pageInitData"));
    }

    @Override
    public void deal(BaseEvent event) {
        // Each call replaces the stored result, so the last event dealt is what getH5cBizResult
        // returns.
        h5cBizResult = new H5cBizResultMsg();
        h5cBizResult.code = event.code;
        h5cBizResult.msg = event.msg;
        // the page closes before the caller hears the end, as when the back key only finished it
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }

    public JSONObject getCallingParams() {
        return callingParams;
    }

    public H5cBizResultMsg getH5cBizResult() {
        return h5cBizResult;
    }
}
