package netease.permission.sdk.dialog.callback;

/**
 * A dialog's allow or cancel.
 */
public interface DialogListener {
    void allow();

    void cancel();
}
