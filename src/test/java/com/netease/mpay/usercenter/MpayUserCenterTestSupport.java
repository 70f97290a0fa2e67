package com.netease.mpay.usercenter;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;

/**
 * Starts user-center pages in their host the way ActivityLauncher does; records the game's callbacks.
 */
final class MpayUserCenterTestSupport {
    private MpayUserCenterTestSupport() {
    }

    static Intent hostIntent(ActivityLauncher.ActivityTarget target, IntentData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpayUserCenterActivity.class);
        intent.putExtras(new ActivityIntentData(data.getCommonData(), false, target, data).toBundle());
        return intent;
    }

    static class RecordingCallback extends BaseAuthenticationCallback {
        User user;
        String loggedOut;
        int finished;

        @Override
        public void onLoginSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onLogout(String uid) {
            loggedOut = uid;
        }

        @Override
        public void onDialogFinish() {
            finished++;
        }
    }
}
