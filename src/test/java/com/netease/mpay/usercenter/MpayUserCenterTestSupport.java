package com.netease.mpay.usercenter;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.netease.mpay.runtime.SdkContext;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;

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

    /** The account as a login to the stand-in leaves it: a token on both sides, stored and selected. */
    static AccountInfo storeLoggedIn(String gameId, MpayLoginServer.Account account) {
        account.token = "token-" + account.uid;
        AccountInfo info = new AccountInfo();
        info.uid = account.uid;
        info.token = account.token;
        info.userName = account.name;
        info.type = account.loginType;
        info.loginType = account.loginType;
        info.loggedIn = true;
        info.valid = true;
        info.verified = true;
        new AccountStorage(RuntimeEnvironment.getApplication(), gameId).accountStore().save(info, null, true);
        return info;
    }

    /** Forgets the game settings a test gave SdkContext (its server is gone after the test). */
    static void resetSdkContext() {
        try {
            java.lang.reflect.Field instance = SdkContext.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
