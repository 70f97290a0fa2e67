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
     * Keeps a report (a net test's) for the game and device, with the library's version.
     */
    public void record(Context context, String gameId, String deviceId, String report, String version) {
        record("report", gameId + "/" + deviceId + "/" + version + ": " + report);
    }

    /**
     * Sends what was kept: here the log has it already.
     */
    public void flush(Context context) {
        record("flush", context.getPackageName());
    }

    /**
     * Tracks the user center's entries as shown, in the grid's order.
     */
    public void bindEntries(View grid, java.util.ArrayList<String> entryIds) {
        grid.setTag(entryIds);
        record("entries", String.valueOf(entryIds));
    }

    /**
     * Tags the view with its key, so its clicks are told apart.
     */
    public void bindLabel(View view, String key) {
        view.setTag(key);
    }
}
