/*
 * Covers what a successful login meets before the game's callback hears of it. ursLogin fills and
 * submits the URS login page, and dialogWith idles until the newest alert shows a given string. A
 * pending security message holds the callback back until the mailbox page is closed. A guest-type
 * login reports at once and then offers to save a recovery image, and a login result with nothing
 * stored for its uid turns into a refresh.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** MPAY-LOGIN-COMPLETE: what a login result meets before the game hears of it. */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginCompleteTest {
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;
    private IntentData.CommonData game;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        // The recording callback is shared with MpayLoginFrameTest; its user and finished fields
        // are what the assertions read.
        callback = new MpayLoginFrameTest.RecordingCallback();
        game = new IntentData.CommonData("game1", "netease", server.getUrl());
        SdkContext.getInstance().logout();
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().logout();
        server.stop();
    }

    private Activity ursLogin(MpayLoginServer.Account account, String password) throws Exception {
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UrsLoginActivity, new AuthCallbackIntentData(game, callback, null, false))).setup().get();
        ((EditText) host.findViewById(R.id.netease_mpay__login_account)).setText(account.name);
        ((EditText) host.findViewById(R.id.netease_mpay__login_password)).setText(password);
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        return host;
    }

    private AlertDialog dialogWith(Activity host, int messageId) throws Exception {
        // The wait checks the message text, not only that a dialog exists, so an earlier dialog
        // with other text cannot end it.
        MpayLoginTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && host.getString(messageId).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newSecurityMessageIsOfferedOnceAndClosingTheMailboxCompletesTheLogin() throws Exception {
        MpayLoginServer.Account account = server.addAccount("neo@mail.com", "pw", "13800001111");
        // With a security message id on the account, the login stops at the warning dialog and the
        // callback has not yet received a user.
        account.securityMessageId = 7;
        Activity host = ursLogin(account, "pw");
        AlertDialog dialog = dialogWith(host, R.string.netease_mpay__security_message_warning);
        assertNull(callback.user);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, so the mailbox start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mailbox = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityTarget.UserMessageCenter2Activity, IntentData.getActivityTarget(mailbox));
        // Robolectric only records started intents, so the mailbox page is built from the recorded
        // intent by hand.
        Activity page = Robolectric.buildActivity(MpayUserCenterActivity.class, mailbox).setup().get();
        MpayLoginTestSupport.idleUntil(() -> page.findViewById(R.id.netease_mpay__title_close) != null);
        assertNull(callback.user);
        // Closing the mailbox releases the held login: only now does the callback get the user and
        // the host its login result.
        page.findViewById(R.id.netease_mpay__title_close).performClick();
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());

        // The message read, the next login completes at once.
        callback.user = null;
        Activity again = ursLogin(account, "pw");
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(again).getResultCode());
    }

    @Test
    public void guestIsOfferedRecoveryAndLoggedIn() throws Exception {
        MpayLoginServer.Account guest = server.addAccount("guest@mail.com", "pw");
        guest.loginType = 2;
        Activity host = ursLogin(guest, "pw");
        AlertDialog offer = dialogWith(host, R.string.netease_mpay__save_guest_photo_confirm);
        // The callback already has the user when the offer shows, so unlike the security message
        // this offer does not hold the login back.
        assertEquals(guest.uid, callback.user.uid);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores an image entry keyed by the guest uid in the game's shared preferences
        // and marks the session record as reminded.
        assertTrue(host.getSharedPreferences("netease_mpay__game1", 0).contains("image_" + guest.uid));
        assertTrue(new AccountStorage(host, "game1").recordStore().sessionRecord().reminded);
    }

    @Test
    public void loginWithoutStoredTokenBecomesRefresh() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LoginResponse2 response = new LoginResponse2();
        response.uid = "404";
        response.token = "t";
        AuthCallbackIntentData data = new AuthCallbackIntentData(game, callback, null, false);
        // handleResult is called directly on a plain activity. Nothing is stored for uid 404, so
        // the login becomes a refresh: the success callback is skipped and onDialogFinish runs
        // once.
        data.handleResult(page, new LoginResult("dev", response));
        assertEquals(IntentResult.CODE_REFRESH, shadowOf(page).getResultCode());
        assertNull(callback.user);
        assertEquals(1, callback.finished);

        // After startLogin, onDialogFinish for the second result is delivered only when the main
        // looper runs, shown by finished staying at 1 until the idle and then reaching 2.
        SdkContext.getInstance().startLogin();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        data.handleResult(second, new LoginResult("dev", response));
        assertEquals(1, callback.finished);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callback.finished);
    }
}
