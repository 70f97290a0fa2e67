/*
 * Stand-in for the Tencent cloud face SDK (not served; its face engine and cloud are not rebuilt).
 * initSdk checks the input the wallet server signed for it: every field present, else login fails
 * with 11000 (bad parameters). startWbFaceVerifySdk needs the camera: without the CAMERA
 * permission it ends with 41002 (no camera); with it, the face is taken as this order's and the
 * result names the order.
 */
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Unlike the real SDK, which opens its own camera screen to capture the face, this stub shows
 * nothing and answers by posting to the main thread. initSdk stores the input only inside that
 * post, and startWbFaceVerifySdk reads it when called, so a start made before onLoginSuccess
 * arrives finishes with a null result.
 */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk instance = new WbCloudFaceVerifySdk();
    private final Handler main = new Handler(Looper.getMainLooper());
    private InputData input;

    public static WbCloudFaceVerifySdk getInstance() {
        return instance;
    }

    public static class InputData implements Serializable {
        public final String faceId, orderNo, appId, version, nonce, userId, sign, license;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String license) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.license = license;
        }

        boolean complete() {
            for (String s : new String[]{faceId, orderNo, appId, nonce, userId, sign, license}) {
                if (s == null || s.isEmpty()) {
                    return false;
                }
            }
            return mode != null;
        }
    }

    public void initSdk(Context context, Bundle data, final WbCloudFaceVerifyLoginListener listener) {
        final InputData in = data == null ? null : (InputData) data.getSerializable("inputData");
        main.post(() -> {
            if (in == null || !in.complete()) {
                input = null;
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数有误", "inputData incomplete"));
            } else {
                input = in;
                listener.onLoginSuccess();
            }
        });
    }

    public void startWbFaceVerifySdk(final Context context, final WbCloudFaceVerifyResultListener listener) {
        final InputData in = input;
        main.post(() -> {
            if (in == null) {
                listener.onFinish(null);
            } else if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listener.onFinish(new WbFaceVerifyResult(false, in.orderNo,
                        new WbFaceError("WBFaceErrorDomainNativeProcess", "41002", "无法打开相机", "no camera permission")));
            } else {
                listener.onFinish(new WbFaceVerifyResult(true, in.orderNo, null));
            }
        });
    }
}
