/*
 * Stand-in for the liveness wrapper's retry dialog (the wrapper is not served): a message with a
 * give-up (left) and a retry (right) button.
 */
package com.netease.epay.brick.stface.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class RetryFragment extends DialogFragment {
    private String msg;
    private ITitleTwoBtnFragCallback callback;

    public interface ITitleTwoBtnFragCallback {
        String getLeft();

        String getRight();

        void leftClick();

        void rightClick();
    }

    public static RetryFragment getInstance(String msg, ITitleTwoBtnFragCallback callback) {
        RetryFragment fragment = new RetryFragment();
        fragment.msg = msg;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setNegativeButton(callback == null ? "取消" : callback.getLeft(), (d, w) -> {
                    if (callback != null) {
                        callback.leftClick();
                    }
                })
                .setPositiveButton(callback == null ? "重试" : callback.getRight(), (d, w) -> {
                    if (callback != null) {
                        callback.rightClick();
                    }
                })
                .create();
    }
}
