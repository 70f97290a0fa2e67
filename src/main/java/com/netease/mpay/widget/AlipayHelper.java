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

    public static void reportPayResult(Context context, String channelId, String result, java.util.Map<?, ?> detail) {
        INSTANCE.record("pay_result", channelId + "." + result + (detail == null ? "" : " " + detail));
    }

    public static void trackCloudPayStart(Context context, String method, String orderId) {
        INSTANCE.record("cloud_pay_start", method + " " + orderId);
    }

    public static void trackCloudPayResult(Context context, String method, String orderId, String result) {
        INSTANCE.record("cloud_pay_result", method + " " + orderId + "." + result);
    }

    /** The channel's page is about to be offered (Alipay without its app: its QR code). */
    public void prepare(Context context, String channelId) {
        record("prepare", channelId);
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
     * Tags each cell of a list with its label as the cells are laid out, so their clicks are told
     * apart.
     */
    public void attach(final androidx.recyclerview.widget.RecyclerView list, final java.util.List<String> labels) {
        list.addOnChildAttachStateChangeListener(new androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = list.getChildAdapterPosition(view);
                if (position >= 0 && position < labels.size()) {
                    bindLabel(view, labels.get(position));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Tags the view with its key, so its clicks are told apart.
     */
    public void bindLabel(View view, String key) {
        view.setTag(key);
    }

    /**
     * Forgets what was tracked for the account that leaves (a switch of account).
     */
    public static void reset(Context context) {
        INSTANCE.record("reset", context.getPackageName());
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
