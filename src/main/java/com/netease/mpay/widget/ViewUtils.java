package com.netease.mpay.widget;

import android.app.Activity;

public class ViewUtils {
    /**
     * True while the activity can still show something.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
