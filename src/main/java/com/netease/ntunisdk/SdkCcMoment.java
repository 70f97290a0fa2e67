/*
 * Channel plugin: init reports code 0 at once, and each extendFunc string is parsed and dispatched
 * by its methodId to UniCcMomentImplV2 along with the extra objects. The impl fills a
 * UniCallbackInfo; when it sets callbackNow, the same JSON goes back to the game through
 * extendFuncCall with the response code and message added. Login, pay and account methods do
 * nothing, and uid and session are empty strings.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ccmomentsdk.UniCallbackInfo;
import com.netease.ntunisdk.ccmomentsdk.UniCallbackUtil;
import com.netease.ntunisdk.ccmomentsdk.UniCcMomentImplV2;

import org.json.JSONObject;

/**
 * Channel plugin "ccmoment" (game screen recording): hands the game's extendFunc JSON, with its
 * objects (PCM, RGBA, textures, method slots), to UniCcMomentImplV2 and answers at once unless the
 * handler answers later itself.
 */
public class SdkCcMoment extends SdkBase {
    private static final String TAG = "UniSDK CcMoment";
    private static final String CHANNEL = "ccmoment";

    private final UniCcMomentImplV2 impl;

    public SdkCcMoment(Context context) {
        super(context);
        // The cast needs an Activity; any other Context throws ClassCastException here.
        impl = new UniCcMomentImplV2(this, (Activity) context);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public void extendFunc(String json) {
        // The base form carries no objects, so the impl gets an empty array.
        extendFunc(json, new Object[0]);
    }

    public void extendFunc(String json, Object... objects) {
        JSONObject jsonInput;
        try {
            jsonInput = new JSONObject(json);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e.getMessage());
            return;
        }
        UniCallbackInfo callbackInfo = new UniCallbackInfo();
        try {
            // A false return means the impl has no handler for this methodId, recorded as code 1.
            if (!impl.extendFunc(jsonInput, jsonInput.optString("methodId"), callbackInfo, objects)) {
                callbackInfo.respCode = 1;
                callbackInfo.respMsg = "no such methodId";
            }
            if (callbackInfo.callbackNow) {
                // Code 0 is sent as "success"; any other code carries respMsg, for example 1 with
                // "no such methodId".
                UniCallbackUtil.injectRespInfo(jsonInput, callbackInfo.respCode, callbackInfo.respCode == 0 ? "success" : callbackInfo.respMsg);
                UniCallbackUtil.injectNoError(jsonInput);
                extendFuncCall(jsonInput.toString());
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e);
            // When the impl throws, the game still gets a reply with the exception's details; a
            // failure while building that reply is dropped.
            try {
                UniCallbackUtil.injectRespSuccess(jsonInput);
                UniCallbackUtil.injectExceptionInfo(jsonInput, e);
                extendFuncCall(jsonInput.toString());
            } catch (Exception ignored) {
            }
        }
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed on so the impl can finish flows it started.
        impl.sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void exit() {
        impl.exit();
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public String getSDKVersion() {
        // Reports the CC recording library's own version as text.
        return String.valueOf(new com.netease.cc.CCRecord().getVersion());
    }
}
