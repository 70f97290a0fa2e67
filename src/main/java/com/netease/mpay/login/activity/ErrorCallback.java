/*
 * Handles a hard CaptchaTask failure by finishing the account login flow with a DefaultResult and
 * showing the message, while the token goes to the base handler.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.task.CaptchaTask;

class ErrorCallback extends CaptchaTask.ErrorHandler {
    final InputListener listener;

    ErrorCallback(InputListener listener, String token) {
        super(token);
        this.listener = listener;
    }

    @Override
    public void onFailure(String message) {
        listener.owner.params.handleResult(listener.owner.context, new DefaultResult());
        listener.owner.toast(message);
    }
}
