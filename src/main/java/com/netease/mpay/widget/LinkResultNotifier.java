package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells the game's app (by a local broadcast) that a user-center link ended: a QR code to scan,
 * or a mobile bound or its binding cancelled.
 */
public class LinkResultNotifier {
    public static final String ACTION_QR_CODE = "com.netease.mpay.action.QR_CODE";
    public static final String ACTION_BIND_RESULT = "com.netease.mpay.action.BIND_RESULT";

    public static void notifyQrCode(Activity activity, String uid, String extra) {
        activity.sendBroadcast(new Intent(ACTION_QR_CODE).setPackage(activity.getPackageName())
                .putExtra("uid", uid).putExtra("extra", extra));
    }

    public static void notifyBindResult(Activity activity, String uid, boolean cancelled, boolean finished) {
        activity.sendBroadcast(new Intent(ACTION_BIND_RESULT).setPackage(activity.getPackageName())
                .putExtra("uid", uid).putExtra("cancelled", cancelled).putExtra("finished", finished));
    }
}
