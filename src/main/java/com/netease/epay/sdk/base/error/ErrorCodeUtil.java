package com.netease.epay.sdk.base.error;

import android.text.TextUtils;

public class ErrorCodeUtil {
    /**
     * A message shown to the user carries its code, as "msg(code)", unless it holds it already.
     */
    public static String appendStdCodeIfNeed(String code, String msg) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(msg) || msg.contains(code)) {
            return msg;
        }
        return msg + "(" + code + ")";
    }
}
