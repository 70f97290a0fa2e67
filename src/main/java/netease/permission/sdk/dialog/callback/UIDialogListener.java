package netease.permission.sdk.dialog.callback;

import android.os.Handler;

/**
 * A prompt's answer: allow, refuse, or closed without a choice.
 */
public interface UIDialogListener extends Handler.Callback {
    void allow();

    void refuse();

    void dismiss();
}
