package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.Map;

public class SentryUploadUtil {
    /**
     * Reads the sentry keys SWBuilder puts in interceptParams: the level goes into the event's
     * extras, a throwable into its stack text.
     */
    public static class HzSentryInterceptor implements Watch.Interceptor {
        public static final HzSentryInterceptor INTERCEPTOR = new HzSentryInterceptor();

        @Override
        public void intercept(Watch watch, Map<String, Object> params) {
            if (params == null) {
                return;
            }
            Object level = params.get("hz_sentry_interceptor_level");
            if (level != null) {
                watch.extras.put("level", String.valueOf(level));
            }
            Object exception = params.get("hz_sentry_interceptor_exception");
            if (exception instanceof Throwable) {
                watch.extras.put("exception", android.util.Log.getStackTraceString((Throwable) exception));
            }
        }
    }
}
