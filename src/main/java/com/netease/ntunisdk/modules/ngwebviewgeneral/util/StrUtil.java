/*
 * Splits a language code into parts at its first underscore, logging and returning null when the
 * code is null or empty.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class StrUtil {
    private static final String TAG = "UniSDK StrUtil";

    // Splits a code such as "zh_CN" into language and region parts
    public static String[] uniSDKLanguageCodeToLocalCode(String uniSDKLanguageCode) {
        if (TextUtils.isEmpty(uniSDKLanguageCode)) {
            NgWebviewLog.e(TAG, "uniSDKLanguageCodeToLocalCode uniSDKLanguageCode is null");
            return null;
        } else {
            String[] languageInfo;
            if (uniSDKLanguageCode.contains("_")) {
                // The limit of 2 keeps the rest together, so "zh_Hant_TW" gives {"zh", "Hant_TW"}
                // and "en_" gives {"en", ""}.
                languageInfo = uniSDKLanguageCode.split("_", 2);
            } else {
                // Callers may get one element, with no region entry.
                languageInfo = new String[] { uniSDKLanguageCode };
            }

            return languageInfo;
        }
    }
}
