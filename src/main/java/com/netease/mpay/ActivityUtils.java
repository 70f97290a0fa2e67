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
}
