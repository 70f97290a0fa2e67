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

    /**
     * The new configuration is wide where the old layout was not, or the other way round.
     */
    public static boolean isScreenSizeChanged(boolean wasWide, android.content.res.Configuration newConfig) {
        return (newConfig.screenWidthDp >= 600) != wasWide;
    }

    public static android.graphics.drawable.Drawable getDrawable(android.content.res.Resources resources, int id) {
        return resources.getDrawable(id, null);
    }

    public static int getColor(android.content.res.Resources resources, int id) {
        return resources.getColor(id, null);
    }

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

    /**
     * Opens the address in an outside app (a browser); false when none can.
     */
    public static boolean openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * What a field's action key (or a button) does.
     */
    public abstract static class ClickAction extends SingleClickListener {
    }

    /**
     * A step that leaves the page for an outside app (execute runs perform) and goes on with
     * onReturn when the page is back (resume, or the window regains focus); release drops it.
     */
    public abstract static class ProgressCallback {
        private boolean away;

        public abstract boolean perform(Object argument);

        public abstract void onReturn();

        public void execute(Object argument) {
            away = perform(argument);
        }

        public void resume() {
            if (away) {
                away = false;
                onReturn();
            }
        }

        public void onFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                resume();
            }
        }

        /** The page went to the background (the outside app is in front): it waits to be back. */
        public void onPause() {
        }

        public void release() {
            away = false;
        }
    }

    public static boolean isScrolledToBottom(androidx.recyclerview.widget.RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(1);
    }

    /**
     * The view, made to take clicks.
     */
    public static android.view.View clickable(android.view.View view) {
        view.setClickable(true);
        return view;
    }
}
