/*
 * Handles the read-message button of the security dialog. It opens UserMessageCenter2Activity for
 * the login uid, and when that screen reports onDialogFinish, it completes the owner's login and
 * sends the held result back to the activity.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseAuthenticationCallback;

class ReadMessageClickListener implements DialogInterface.OnClickListener {
    final AuthCallbackIntentData owner;
    final Activity activity;
    final LoginResult loginResult;

    ReadMessageClickListener(AuthCallbackIntentData owner, Activity activity, LoginResult loginResult) {
        this.owner = owner;
        this.activity = activity;
        this.loginResult = loginResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.UserMessageCenter2Activity, new ActivityParams(owner.getCommonData(), loginResult.uid, new BaseAuthenticationCallback(){
            @Override
            public void onDialogFinish() {
                // completeLogin runs before sendTo, the same order as the try-next-time button.
                owner.completeLogin(activity,loginResult);
                loginResult.sendTo(activity);
            }
        }), null, null);
    }
}
