/*
 * Both checks ask the package manager for the package's info; only a NameNotFoundException counts
 * as not installed.
 */
package com.netease.ntunisdk.paylib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Which pay apps are on the device.
 */
public class ConfigUtil {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isWxInstall(Context context) {
        return isInstalled(context, WX_PACKAGE);
    }

    public static boolean isQQInstall(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests no extra details; the result is dropped and only whether the call
            // throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
