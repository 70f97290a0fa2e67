/*
 * Stand-in for the Tencent QQ open SDK's Tencent entry (not served by Maven Central). QQ itself is
 * not rebuilt: login starts QQ's auth activity for the request code 11101 when QQ is installed,
 * else the QR page (the QR flag); what QQ answers comes back in the activity result, as QQ would
 * deliver it: RESULT_OK with "key_response" (the JSON with openid and access_token), RESULT_OK
 * with "key_error_code"/"key_error_msg"/"key_error_detail" for an error, RESULT_CANCELED for a
 * cancel. onActivityResultData reads it and tells the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
    public static final String ACTION_QR_LOGIN = "com.tencent.qq.action.QR_LOGIN";

    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null ? null : new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens QQ (or, with the QR flag and no QQ, the QR login page) for the login's result.
     */
    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "privacy not granted", null));
            return -1;
        }
        boolean qr = !isQQInstalled(activity) && Boolean.TRUE.equals(params.get(Constants.KEY_QRCODE));
        if (!qr && !isQQInstalled(activity)) {
            listener.onError(new UiError(-6, "QQ not installed", null));
            return -1;
        }
        Intent intent = new Intent(qr ? ACTION_QR_LOGIN : ACTION_LOGIN);
        if (!qr) {
            intent.setPackage(QQ_PACKAGE);
        }
        intent.putExtra("appid", appId);
        intent.putExtra("scope", (String) params.get(Constants.KEY_SCOPE));
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        if (data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1), data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "bad response", String.valueOf(data.getStringExtra("key_response"))));
        }
        return true;
    }
}
