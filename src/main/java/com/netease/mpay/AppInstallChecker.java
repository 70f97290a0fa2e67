package com.netease.mpay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps some pay channels hand over to are installed.
 */
public class AppInstallChecker {
    public static final String WEIXIN = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    public static final String ALIPAY = "com.eg.android.AlipayGphone";

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, ALIPAY);
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, QQ);
    }

    /**
     * Whether the app a login page hands over to (QQ) is installed.
     */
    public static boolean isInstalled(Context context) {
        return isQqInstalled(context);
    }
}
