package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one loading view of the library: a dialog with a spinner over the page that runs a task.
 */
public class LoadingHelper {
    public static final int STATE_DONE = 0;
    public static final int STATE_CANCELLED = 1;

    private static Dialog dialog;
    private static int state = STATE_DONE;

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
     * Ends the loading: done (0) after a login, cancelled (1) when the user left the page.
     */
    public static void setState(int newState, int flags) {
        state = newState;
        hide();
    }

    public static int getState() {
        return state;
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
