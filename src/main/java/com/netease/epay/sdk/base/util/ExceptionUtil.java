package com.netease.epay.sdk.base.util;

import android.text.TextUtils;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.Map;

/**
 * Errors of the SDK: logged, and sent as an event (action "sentry") to the collector.
 */
public class ExceptionUtil {

    public static void handleException(Throwable e, String code) {
        LogUtil.e("exception " + code, e);
        SWBuilder builder = new SWBuilder();
        builder.action("sentry").errorCode(code).errorDes(e == null ? null : e.toString());
        builder.addException(e);
        PacManHelper.eat(builder.build());
    }

    public static void uploadSentry(String code) {
        uploadSentry(code, null, null);
    }

    public static void uploadSentry(String code, String msg) {
        uploadSentry(code, msg, null);
    }

    public static void uploadSentry(String code, String msg, Map<String, String> extras) {
        LogUtil.e("sentry " + code + ": " + msg);
        SWBuilder builder = new SWBuilder();
        builder.action("sentry").errorCode(code).errorDes(msg);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    builder.extra(entry.getKey(), entry.getValue());
                }
            }
        }
        PacManHelper.eat(builder.build());
    }
}
