package netease.permission.sdk.dialog.callback;

import android.os.Handler;

/**
 * The TipDialog's answer: main button (allow), secondary button or back key (refuse), cancel (dismiss).
 */
public interface TipDialogListener extends Handler.Callback {
    void allow();

    void refuse();

    void dismiss();
}
