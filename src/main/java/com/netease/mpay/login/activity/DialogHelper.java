package com.netease.mpay.login.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.widget.ViewUtils;

/**
 * Dialogs of the login pages. The SMS dialog: the server left the sending of the code to the user,
 * who texts the given content to the given number, then confirms; the dialog stays open until the
 * confirm's login closes it.
 */
class DialogHelper {

    interface DialogCallback {
        void onConfirm(Dialog dialog);
    }

    static void showSmsDialog(Activity activity, ServerException.SmsSendResult result, final DialogCallback callback) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__sms_upstream_tips, result.content, result.number))
                .setPositiveButton(ResourceUtils.getString(activity, R.string.netease_mpay__confirm), null)
                .setNegativeButton(ResourceUtils.getString(activity, R.string.netease_mpay__cancel), null)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirm(dialog);
                    }
                });
            }
        });
        dialog.show();
    }
}
