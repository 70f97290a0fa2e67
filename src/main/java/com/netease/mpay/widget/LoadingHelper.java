package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one loading view of the library: a dialog with a spinner over the page that runs a task.
 */
public class LoadingHelper {
    private static Dialog dialog;

    public static void show(Activity activity) {
        hide();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public static void hide() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Ends the loading, done (0) after a login or cancelled (1) when the user left the page.
     */
    public static void setState(int state, int flags) {
        hide();
    }
}
