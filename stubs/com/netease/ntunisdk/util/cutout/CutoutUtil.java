package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

/**
 * Stand-in for the UniSDK display-cutout utility (outside code, not rebuilt). It reads the
 * cutout from the window insets that Android reports for the activity.
 */
public class CutoutUtil {

    public static void initUtil(Activity activity, SingleScreenFoldingUtil.OnInitFinishLister lister) {
        if (lister != null) {
            lister.onFinish(true);
        }
    }

    private static DisplayCutout cutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 28 || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean hasCutout(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /** {width, height} of the first cutout, {0, 0} when there is none. */
    public static int[] getCutoutWidthHeight(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        if (cutout == null) {
            return new int[]{0, 0};
        }
        List<Rect> rects = cutout.getBoundingRects();
        return rects.isEmpty() ? new int[]{0, 0} : new int[]{rects.get(0).width(), rects.get(0).height()};
    }
}
