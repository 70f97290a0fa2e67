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
     * A third-party service's setting from the game's config, by its index; null when not set.
     */
    public static Object getThirdPartyConfig(android.content.Context context, int index) {
        MpayConfig config = com.netease.mpay.runtime.SdkContext.getInstance().getMpayConfig();
        return config == null ? null : config.thirdPartyConfig.get(index);
    }

    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * A text the activity was started with, under the key of the given index.
     */
    public static String getExtraString(Activity activity, int key) {
        return activity.getIntent().getStringExtra(String.valueOf(key));
    }
}
