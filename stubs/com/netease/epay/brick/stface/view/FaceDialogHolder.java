/*
 * Stand-in for the liveness wrapper's dialog helper (the wrapper is not served). It shows the
 * liveness screens' dialogs; a decorator set by the host app takes the calls over.
 */
package com.netease.epay.brick.stface.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.stface.fragment.RetryFragment;

public class FaceDialogHolder {
    protected final FragmentActivity activity;
    private FaceDialogHolder decorator;

    public FaceDialogHolder(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setDecorator(FaceDialogHolder decorator) {
        this.decorator = decorator;
    }

    public void showRetryDialog(String desc, Runnable yesAction, Runnable cancelAction) {
        showRetryDialog(null, desc, yesAction, cancelAction);
    }

    public void showRetryDialog(String retcode, String desc, final Runnable yesAction, final Runnable cancelAction) {
        if (decorator != null) {
            decorator.showRetryDialog(retcode, desc, yesAction, cancelAction);
            return;
        }
        showDialogFragment(RetryFragment.getInstance(desc, new RetryFragment.ITitleTwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return "取消";
            }

            @Override
            public String getRight() {
                return "重试";
            }

            @Override
            public void leftClick() {
                if (cancelAction != null) {
                    cancelAction.run();
                }
            }

            @Override
            public void rightClick() {
                if (yesAction != null) {
                    yesAction.run();
                }
            }
        }));
    }

    public void showSingleButtonDialog(String code, String title, String msg, final Runnable callback) {
        if (decorator != null) {
            decorator.showSingleButtonDialog(code, title, msg, callback);
            return;
        }
        showDialogFragment(MessageDialog.of(title, msg, null, callback, null));
    }

    public void showTwoButtonDialog(String title, String msg, Runnable leftCallback, Runnable rightCallback) {
        if (decorator != null) {
            decorator.showTwoButtonDialog(title, msg, leftCallback, rightCallback);
            return;
        }
        showDialogFragment(MessageDialog.of(title, msg, "取消", rightCallback, leftCallback));
    }

    protected void showDialogFragment(DialogFragment fragment) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "FaceDialog").commitAllowingStateLoss();
    }

    public static class MessageDialog extends DialogFragment {
        private String title;
        private String msg;
        private String left;
        private Runnable ok;
        private Runnable cancel;

        static MessageDialog of(String title, String msg, String left, Runnable ok, Runnable cancel) {
            MessageDialog d = new MessageDialog();
            d.title = title;
            d.msg = msg;
            d.left = left;
            d.ok = ok;
            d.cancel = cancel;
            return d;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
                    .setPositiveButton("确定", (dlg, w) -> {
                        if (ok != null) {
                            ok.run();
                        }
                    });
            if (left != null) {
                b.setNegativeButton(left, (dlg, w) -> {
                    if (cancel != null) {
                        cancel.run();
                    }
                });
            }
            return b.create();
        }
    }
}
