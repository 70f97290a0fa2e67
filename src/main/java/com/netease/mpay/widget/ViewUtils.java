package com.netease.mpay.widget;

import android.app.Activity;

public class ViewUtils {
    /**
     * True while the activity can still show something.
     */
    /**
     * A wide layout: the screen is at least 600dp wide.
     */
    public static boolean isWideLayout(android.content.Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
