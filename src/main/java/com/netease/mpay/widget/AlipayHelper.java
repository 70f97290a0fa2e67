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
     * Tags the view with its key, so its clicks are told apart.
     */
    public void bindLabel(View view, String key) {
        view.setTag(key);
    }
}
