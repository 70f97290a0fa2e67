package com.netease.mpay.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Messages of a page: toasts, and alert dialogs with one or two buttons.
 */
public class MessageDialog {
    private final Activity activity;
    private AlertDialog dialog;

    private String[] tags;

    /**
     * Names for the next dialog and its positive and negative buttons (set as their view tags).
     */
    public void setTags(String dialogTag, String positiveTag, String negativeTag) {
        this.tags = new String[]{dialogTag, positiveTag, negativeTag};
    }

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Names the dialog and its buttons for the tracker: the show is tracked by them.
     */
    public void setTrackKeys(String dialogKey, String positiveKey, String negativeKey) {
        AlipayHelper.getInstance().logShow(activity, dialogKey + "[" + positiveKey + "," + negativeKey + "]");
    }

    /** A message-less failure (a channel page's, a missing page) shows no toast. */
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void show(String message) {
        show(message, activity.getString(android.R.string.ok), null);
    }

    public void show(String message, String buttonText, DialogInterface.OnClickListener listener) {
        show(message, buttonText, listener, null, null, true);
    }

    /**
     * A message with a positive and, when its text is given, a negative button.
     */
    public void show(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                     String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        dialog = builder.show();
        if (tags != null) {
            dialog.getWindow().getDecorView().setTag(tags[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTag(tags[1]);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTag(tags[2]);
        }
    }

    /**
     * Nothing to prepare: dialogs are built when shown.
     */
    public void init() {
    }

    /**
     * A list of choices; the listener hears the index chosen.
     */
    public void showOptions(String[] options, DialogInterface.OnClickListener listener) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        dismiss();
        dialog = new AlertDialog.Builder(activity).setItems(options, listener).show();
    }

    /**
     * A titled dialog of text lines, closed by its button.
     */
    public void showDialog(String title, String[] lines) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        dismiss();
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(android.text.TextUtils.join("\n", lines))
                .setPositiveButton(activity.getString(android.R.string.ok), null).show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
