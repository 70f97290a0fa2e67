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

    /**
     * Whether face checks can run: the liveness SDK is in the app.
     */
    public static boolean isFaceSupported() {
        try {
            Class.forName("com.netease.nis.alivedetected.AliveDetector");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * No QR code scanner is part of this build.
     */
    public static boolean isSupportQRCodeScanner() {
        return false;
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
     * The activity that hosts the page (an embedded one's parent).
     */
    public static Activity getHostActivity(Activity activity) {
        return activity.getParent() != null ? activity.getParent() : activity;
    }

    /**
     * The Alipay app id the pay session cached (empty when none): the host's intent carries it.
     */
    public static void applyAlipayAppId(Activity activity, String appId) {
        activity.getIntent().putExtra("mpay__alipay_app_id", appId);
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

    /**
     * The device's region (its locale's country).
     */
    public static String getRegion(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getCountry();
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
