package com.netease.epay.sdk.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getAppVersionCode(String packageName, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A host app that does not ask for the phone state gets the lite device id.
     */
    public static boolean isLiteTargetApp(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The host is the wallet app itself (it says so with appType "epay").
     */
    public static boolean isEpayApp(Context context) {
        return context != null && "epay".equalsIgnoreCase(com.netease.epay.sdk.base.core.BaseData.appType);
    }
}
