package com.netease.mpay;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings of the pages' host activities.
 */
public class ActivityUtils {

    /**
     * The hosts draw their own frame: no title, soft input resizes the content.
     */
    public static void applyWindowStyle(Activity activity, Window window) {
        if (window == null) {
            return;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void applyDisplayOptions(Activity activity, ActivityLauncher.Options options) {
        if (options.fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * A pay page's host: the window is the page's, no title.
     */
    public static void setup(Activity activity) {
        activity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    }

    /**
     * A plain dialog of the host (no title; cancelable as asked).
     */
    public static android.app.Dialog createDialog(Activity activity, boolean cancelable) {
        android.app.Dialog dialog = new android.app.Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
