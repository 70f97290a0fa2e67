package com.netease.mpay.widget;

import android.app.Activity;

public class ViewUtils {
    /**
     * True while the activity can still show something.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * A tablet: the smallest screen side is at least 600dp.
     */
    public static boolean isTablet(android.content.Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(android.content.Context context) {
        return context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Keeps the view clear of a display cutout, by the window's inset.
     */
    public static void adjustForNotch(android.view.View view) {
        android.view.WindowInsets insets = view.getRootWindowInsets();
        if (insets != null && insets.getDisplayCutout() != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight() + insets.getDisplayCutout().getSafeInsetRight(), view.getPaddingBottom());
        }
    }

    public static boolean isScrolledToBottom(androidx.recyclerview.widget.RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(1);
    }
}
