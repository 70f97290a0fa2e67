/*
 * Classifies the running device into several problem cases for the web view. init reads two system
 * properties into static fields and stores the WebviewParams. The check methods then combine those
 * cached values, the caller's emulator flags and exact, case-sensitive matches on Build.MODEL.
 * Version strings are compared numerically, part by part, through compareVersion.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebviewParams;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.lang.reflect.Method;

public class ModelAdapterUtil {

    private static final String TAG = "NgWebView ModelAdapterUtil";

    /**
     * Null until init runs; the checks below read its emulator flags.
     */
    private static WebviewParams mWebviewParams;

    /**
     * After init, each holds "none" when its property is empty or unreadable; each is null only
     * before init.
     */
    private static String mumuVersion = null;
    private static String mumuModel = null;

    public static void init(WebviewParams webviewParams) {
        NgWebviewLog.d(TAG, "init...");
        mumuVersion = getSystemProperty("nemud.player_version", "none");
        // ro.build.version.release is the Android release string, such as "12" or "6.0.1", and is
        // tested below by prefix.
        mumuModel = getSystemProperty("ro.build.version.release", "none");


        mWebviewParams = webviewParams;

        NgWebviewLog.d(TAG, "mumuVersion: " + mumuVersion);
        NgWebviewLog.d(TAG, "mumuModel: " + mumuModel);
        if (mWebviewParams == null) {

        } else {
            NgWebviewLog.d(TAG, "isMuMuMulator: " + mWebviewParams.isMuMuMulator());
            NgWebviewLog.d(TAG, "isCommonMulator: " + mWebviewParams.isCommonMulator());
        }
        NgWebviewLog.d(TAG, "device Model: " + android.os.Build.MODEL);
    }

    /**
     * Reads the property through reflection on the hidden android.os.SystemProperties.get(String).
     * An empty result or any reflection failure returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            value = (String) getMethod.invoke(null, key);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Exception e) {
            value = defaultValue;
            NgWebviewLog.e(TAG, "Unable to read system properties");
        }
        return value;
    }

    /**
     * Returns true for the first matching case: MuMu with a readable version below 3.5.17 on
     * release 12, MuMu on release 6, a non-MuMu common emulator, or one of two device models.
     * Before init, only the model checks can match.
     */
    public static boolean isProblemDeviceOrMulator() {
        // 机型判断
        // 1、MuMu模拟器按版本及系统版本判断
        if (mWebviewParams == null) {

        } else if (!mWebviewParams.isMuMuMulator()) {

        } else if (TextUtils.isEmpty(mumuVersion)) {

        } else if (!TextUtils.isEmpty(mumuModel)) {
            // For example, "3.5.10" compares below "3.5.17" at the third part (10 < 17), so a
            // release of "12.0" returns true. "none" means the version was unreadable, and this
            // test is skipped.
            if ((!"none".equals(mumuVersion)) && (compareVersion(mumuVersion, "3.5.17") < 0)) {
                if ("none".equals(mumuModel)) {

                } else if (mumuModel.startsWith("12")) {
                    return true;
                }
            }
            // A release starting with "6" is flagged whatever the MuMu version is.
            if (mumuModel.startsWith("6")) {
               return  true;
            }
        }

        // 2、非MuMu的通用模拟器
        if (mWebviewParams == null) {

        } else if (mWebviewParams.isMuMuMulator()){

        } else if (mWebviewParams.isCommonMulator()){
            // Reached only when the MuMu flag is false, so the common-emulator flag counts only
            // for non-MuMu emulators.
            return true;
        }

        // 3、OPPO R9s、MX6机型
        if ("OPPO R9s".equals(android.os.Build.MODEL)) {
            return true;
        } else if("MX6".equals(android.os.Build.MODEL)) {
            return true;
        }

        return false;
    }

    /**
     * 判断该机型是否有刘海
     */
    public static boolean isCutOutProblemModel() {
        NgWebviewLog.d(TAG, "isCutOutProblemModel...");
        if ("V1829A".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("Redmi K20 Pro".equals(android.os.Build.MODEL)){
            return true;
        }
        return false;
    }

    /**
     * 判断是否为异形屏问题机型
     */
    public static boolean isCutOutProblemModel2() {
        NgWebviewLog.d(TAG, "isCutOutProblemModel2...");
        if ("MRX-W09".equals(android.os.Build.MODEL)) {
            return true;
        }
        return false;
    }

    /**
     * A model in the exact list returns true on any device. Otherwise MuMu returns true, and any
     * other device is flagged only when isTablet is true.
     */
    public static boolean isImmersiveLayoutProblemModelOfActivity(Context context) {
        NgWebviewLog.d(TAG, "isImmersiveLayoutProblemModelOfActivity...");
        if ("M2006J10C".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("NX769J".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("LSA-AN00".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("V1818T".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("MRX-W09".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("DUB-AL00".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("21051182C".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("V1829A".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("vivo X20".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("SM-F9260".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("iPA2375".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("M2105K81AC".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("GM1910".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("SKW-A0".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("MI 5".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("V1838A".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("Redmi K20 Pro".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("Pixel XL".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("MI 5X".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("SM-J810M".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("V1818A".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("PBAM00".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("PBAT00".equals(android.os.Build.MODEL)) {
            return true;
        } else if ("NX789J".equals(android.os.Build.MODEL)) {
            return true;
        } else if (mWebviewParams.isMuMuMulator()){
            return true;
        } else {
            if (isTablet(context)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // The size bits run small(1) < normal(2) < large(3) < xlarge(4), so large and xlarge
        // screens count as tablets and undefined (0) does not.
        boolean isLargeScreenSize = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isLargeScreenSize;
    }

    private static int compareVersion(String version1, String version2){
        if (version1 == null || version2 == null) {
            return 0;
        }
        String[] version1Str = version1.split("\\.");
        String[] version2Str = version2.split("\\.");
        int maxLength = Math.max(version1Str.length, version2Str.length);
        for (int i = 0; i < maxLength; i++) {
            int v1 = (i < version1Str.length) ? parseVersionPart(version1Str[i]) : 0;
            int v2 = (i < version2Str.length) ? parseVersionPart(version2Str[i]) : 0;
            if (v1 != v2) {
                return Integer.compare(v1, v2);
            }
        }
        return 0;
    }

    /**
     * Non-numeric parts such as "17beta" parse as 0, so "3.5.17beta" compares below "3.5.17".
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


}
