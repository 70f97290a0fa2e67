/*
 * Exercises MpayLoginActivity as host for its simplest targets, each built from an intent naming
 * an ActivityTarget. The closing target finishes at once. The login dispatch either starts the
 * registration page for result or ends with the default result. The registration test runs the
 * started intent in a second host, hands its result back to the dispatch host and checks that the
 * game's callback receives the new account.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginDispatchIntentData;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.storage.AccountStorage;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The host and its simplest pages: closing, and the login dispatch with its registration page. */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginFrameTest {
    /**
     * This game data has no server url; the tests that use it make no server call.
     */
    private static final IntentData.CommonData GAME = new IntentData.CommonData("game1", "netease", null);

    @Test
    public void closingPageFinishesItsHost() {
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginTestSupport.hostIntent(ActivityLauncher.ActivityTarget.ClosingActivity, new IntentData(GAME))).setup().get();
        assertTrue(host.isFinishing());
    }

    /**
     * Keeps the last user given to onLoginSuccess and counts onDialogFinish calls, so tests can
     * tell whether, and how often, the game was told.
     */
    static class RecordingCallback extends BaseAuthenticationCallback {
        User user;
        int finished;

        @Override
        public void onLoginSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onDialogFinish() {
            finished++;
        }
    }

    @Test
    public void dispatchRoutesRegistrationWhoseNewAccountsLoginGoesToTheGame() throws Exception {
        // The server is stopped in finally so a failed assertion does not leave it running.
        MpayLoginServer server = new MpayLoginServer();
        try {
            RecordingCallback callback = new RecordingCallback();
            ActivityController<MpayLoginActivity> controller = Robolectric.buildActivity(MpayLoginActivity.class,
                    MpayLoginTestSupport.hostIntent(ActivityLauncher.ActivityTarget.LoginDispatchActivity,
                            new LoginDispatchIntentData(new IntentData.CommonData("game1", "netease", server.getUrl()), callback, "2"))).setup();
            ShadowActivity shadow = shadowOf(controller.get());
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(8, started.requestCode);
            assertEquals(ActivityLauncher.ActivityTarget.RegistrationActivity, IntentData.getActivityTarget(started.intent));

            // The registration page is built by hand from the recorded intent, since Robolectric
            // does not launch it.
            Activity registration = Robolectric.buildActivity(MpayLoginActivity.class, started.intent).setup().get();
            ((EditText) registration.findViewById(R.id.netease_mpay__login_account)).setText("trinity@mail.com");
            ((EditText) registration.findViewById(R.id.netease_mpay__login_password)).setText("secret9");
            registration.findViewById(R.id.netease_mpay__login_button).performClick();
            MpayLoginTestSupport.idleUntil(registration::isFinishing);
            assertEquals(IntentResult.CODE_LOGIN, shadowOf(registration).getResultCode());

            // Handing the registration result back to the dispatch host passes the login to the
            // game callback and finishes the host with the same code.
            shadow.receiveResult(started.intent, IntentResult.CODE_LOGIN, shadowOf(registration).getResultIntent());
            // The callback receives a UserExt whose displayName is the registered name, and whose
            // uid is the account now current in storage.
            assertEquals("trinity@mail.com", ((UserExt) callback.user).displayName);
            assertEquals(new AccountStorage(registration, "game1").accountStore().getCurrent(null).uid, callback.user.uid);
            assertTrue(controller.get().isFinishing());
            assertEquals(IntentResult.CODE_LOGIN, shadow.getResultCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void dispatchOfOtherTypesEndsWithDefaultResult() {
        RecordingCallback callback = new RecordingCallback();
        ActivityController<MpayLoginActivity> controller = Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginTestSupport.hostIntent(ActivityLauncher.ActivityTarget.LoginDispatchActivity,
                        new LoginDispatchIntentData(GAME, callback, "1"))).setup();
        // No page is started and the result stays at the default, so the game callback never
        // receives a user.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(IntentResult.CODE_DEFAULT, shadowOf(controller.get()).getResultCode());
        assertNull(callback.user);
    }
}
