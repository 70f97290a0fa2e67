/*
 * Shows a confirmation dialog when the user leaves the checkstand and reports the choice to the
 * callback. The confirm button calls onExit and the cancel button calls onDismiss.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.widget.MessageDialog;

/**
 * Leaving the checkstand: asks the user to confirm giving up the payment; yes exits, no stays.
 */
public class PayTask {
    public interface Callback {
        void onExit();

        void onDismiss();
    }

    private final Activity activity;
    private final Callback callback;

    public PayTask(Activity activity, String params, AccountStorage storage, AccountInfo account, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Each call opens a new dialog. The callback must be non-null because both buttons call it
     * directly.
     */
    public PayTask execute() {
        new MessageDialog(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__pay_exit_confirm),
                ResourceUtils.getString(activity, R.string.netease_mpay__confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog and button index passed in are ignored; all that matters is
                        // which listener fired.
                        callback.onExit();
                    }
                }, ResourceUtils.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDismiss();
                    }
                }, false);
        // Returns this, so construction and showing can be chained in one expression.
        return this;
    }
}
