/*
 * Receives the outcome of MAuthLoginTask for one auth code. On success it wraps the open id and
 * server response in a LoginResult and hands it to the owner's intent data. On error it shows the
 * message in a dialog whose retry button reruns the exchange with the same code and whose return
 * button goes to ReturnClickListener.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.widget.MessageDialog;

class ResultCallback implements Tasks.LoginCallback {
    /**
     * Package-private so the dialog listeners can reach the activity and the auth code to retry
     * with.
     */
    final MAuthLoginActivity owner;
    final String authCode;

    ResultCallback(MAuthLoginActivity owner, String authCode) {
        this.owner = owner;
        this.authCode = authCode;
    }

    @Override
    public void onSuccess(String openId, LoginResponse2 response) {
        LoginResult result = new LoginResult(openId, response);
        ((AuthCallbackIntentData) owner.params).handleResult(owner.activity, result);
    }

    @Override
    public void onError(TaskCallback.TaskErrorCode errorId, String message) {
        // The error id is not used; only the message text is shown, with localized retry and
        // return labels.
        new MessageDialog(owner.activity)
                .show(message,
                        ((Context)owner.activity).getString(R.string.netease_mpay__retry),
                        new RetryClickListener(this),
                        ((Context)owner.activity).getString(R.string.netease_mpay__return),
                        new ReturnClickListener(this),
                        false);
    }
}
