package com.netease.mpay.view.subview;

/**
 * The SMS code input of the re-login dialog.
 */
public class CaptchaInputView {
    /** Told whether the code was sent. */
    public interface SendCallback {
        void onSuccess();

        void onFailure();
    }
}
