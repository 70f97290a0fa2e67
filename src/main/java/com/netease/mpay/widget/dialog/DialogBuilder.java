/*
 * Keeps at most one AlertDialog per builder in the dialog field. Each show returns at once when
 * the activity is finishing or destroyed, otherwise closes the earlier dialog before building and
 * storing the new one, so dismiss can always reach the latest. In the message form, back or
 * outside cancel calls onClose, the negative button calls onCancel and the positive button calls
 * onConfirm.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.widget.ViewUtils;

/**
 * Dialogs of the login pages: a list of lines under a title, or a message with a confirm and an
 * optional cancel button.
 */
public class DialogBuilder {

    public interface Listener {
        void onCancel();

        void onConfirm();

        void onClose();
    }

    private final Activity activity;
    private AlertDialog dialog;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public void show(String title, String[] lines) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        dismiss();
        // A null list is shown as an empty one; the OK button has no listener and only closes the
        // dialog.
        dialog = new AlertDialog.Builder(activity).setTitle(title).setItems(lines == null ? new String[0] : lines, null)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The confirm button does not close the dialog by itself: the listener does (dismiss).
     */
    public void show(String message, String confirmText, String cancelText, final Listener listener) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(confirmText, null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Fires on cancel (back key or outside touch), not on the negative button,
                        // which calls onCancel instead.
                        listener.onClose();
                    }
                });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onCancel();
                }
            });
        }
        final AlertDialog shown = builder.create();
        // The buttons exist only once the dialog is shown, so the positive click is replaced here;
        // a plain view listener skips AlertDialog's own close on click.
        shown.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                shown.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> listener.onConfirm());
            }
        });
        dialog = shown;
        shown.show();
    }

    /**
     * Can be called with nothing showing; the field is cleared either way.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
