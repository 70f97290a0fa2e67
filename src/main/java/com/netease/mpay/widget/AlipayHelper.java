package com.netease.mpay.widget;

import android.content.Context;
import android.view.View;

import com.netease.mpay.Logger;

/**
 * The pay pages' event tracker: what was shown, clicked and started, written to the log.
 */
public class AlipayHelper {
    private static final AlipayHelper INSTANCE = new AlipayHelper();

    public static AlipayHelper getInstance() {
        return INSTANCE;
    }

    private void record(String event, String key) {
        Logger.log("track " + event + ": " + key);
    }

    public void reportAppMissing(Context context, String channelId) {
        record("app_missing", channelId);
    }

    public static void reportPayStart(Context context, String channelId) {
        INSTANCE.record("pay_start", channelId);
    }

    public void logClick(Context context, String key) {
        record("click", key);
    }

    public void logShow(Context context, String key) {
        record("show", key);
    }

    public void logAction(Context context, String key, String action) {
        record("action", key + "." + action);
    }

    /**
     * Forgets what was tracked for the account that leaves (a switch of account).
     */
    public static void reset(Context context) {
        INSTANCE.record("reset", context.getPackageName());
    }

    /**
     * Tags the view with its key, so its clicks are told apart.
     */
    public void bindLabel(View view, String key) {
        view.setTag(key);
    }

    /**
     * The login channels whose logins are tracked.
     */
    public static class TrackerType {
        public static final String QQ = "qq";
        public static final String WEIBO = "weibo";
        public static final String NETEASE_OAUTH = "netease_oauth";
        public static final String KK = "kk";
        public static final String MAUTH = "mauth";
    }

    /**
     * A login of the channel has started.
     */
    public static void trackStart(Context context, String type) {
        INSTANCE.record("login_start", type);
    }

    /**
     * How the channel's login ended: success, cancel or fail.
     */
    public static void trackResult(Context context, String type, String result) {
        INSTANCE.record("login_result", type + "." + result);
    }

    public static void trackResultDetail(Context context, String type, String result, java.util.Map<String, Object> detail) {
        INSTANCE.record("login_result", type + "." + result + " " + detail);
    }
}
