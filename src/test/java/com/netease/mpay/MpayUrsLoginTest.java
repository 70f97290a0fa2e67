/*
 * Drives the passport login screen through its views inside MpayLoginActivity. setUp launches the
 * activity with a host intent aimed at UrsLoginActivity, passing an AuthCallbackIntentData that
 * carries the RecordingCallback. Tests type into EditTexts, click buttons and wait with idleUntil
 * for a toast, a dialog or the callback's user. A success is checked end to end: the callback gets
 * the account's uid and token, AccountStorage holds the token, and the activity finishes with
 * IntentResult.CODE_LOGIN.
 */
package com.netease.mpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.storage.AccountStorage;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MPAY-LOGIN-URS: the passport page, by password and by SMS code, against the login stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MpayUrsLoginTest {
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    /**
     * Receives the login the activity hands back to the game; tests poll its user field to learn
     * that the flow finished.
     */
    private MpayLoginFrameTest.RecordingCallback callback;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        account = server.addAccount("neo@mail.com", "secret1", "13800001111");
        callback = new MpayLoginFrameTest.RecordingCallback();
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        // setup() runs the activity through create, start and resume, so its views exist before
        // any test touches them.
        host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UrsLoginActivity, new AuthCallbackIntentData(game, callback, null, false))).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The cast is unchecked, so the id must name an EditText in the screen's current layout.
     */
    private void type(int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    private void click(int id) {
        host.findViewById(id).performClick();
    }

    @Test
    public void passwordLoginEndsInTheGamesCallback() throws Exception {
        type(R.id.netease_mpay__login_account, "neo@mail.com");
        type(R.id.netease_mpay__login_password, "wrong");
        click(R.id.netease_mpay__login_button);
        // A wrong password shows up only as a toast. The test waits for that text, then checks
        // that the password field was cleared and the activity stayed open for another try.
        MpayLoginTestSupport.idleUntil(() -> "wrong password or code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) host.findViewById(R.id.netease_mpay__login_password)).getText().toString());
        assertFalse(host.isFinishing());

        // The account field still holds its text from the failed attempt, so only the password is
        // typed again.
        type(R.id.netease_mpay__login_password, "secret1");
        click(R.id.netease_mpay__login_button);
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        assertEquals(account.token, callback.user.token);
        // The token must also be saved for game1, not only passed to the callback.
        assertEquals(account.token, new AccountStorage(host, "game1").accountStore().getAccount(account.uid).token);
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void smsLoginLooksUpTheMobileAndSendsTheCode() throws Exception {
        // Asking for a code before switching to SMS mode shows the input-prompt toast at once; no
        // wait is needed before the check.
        click(R.id.netease_mpay__login_send_code);
        assertEquals(host.getString(R.string.netease_mpay__login_input_urs_template), ShadowToast.getTextOfLatestToast());

        // After switching to SMS mode, the account field takes the email, and the screen looks up
        // the mobile that belongs to it.
        click(R.id.netease_mpay__login_switch_mode);
        type(R.id.netease_mpay__login_account, "neo@mail.com");
        click(R.id.netease_mpay__login_send_code);
        MpayLoginTestSupport.idleUntil(() -> host.getString(R.string.netease_mpay__sms_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server records the last code it sent for each mobile number, which lets the test
        // read what the user would receive.
        String code = server.lastSmsCode("13800001111");
        assertNotNull(code);

        type(R.id.netease_mpay__login_captcha, code);
        click(R.id.netease_mpay__login_button);
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        // After a successful login the server no longer holds a code for that number, so each code
        // works only once.
        assertNull(server.lastSmsCode("13800001111"));
    }

    @Test
    public void anAccountWithTwoMobilesChoosesWhereTheCodeGoes() throws Exception {
        // An account with two mobiles makes the send button open a chooser instead of sending
        // straight away.
        server.addAccount("two@mail.com", "pw", "13800000001", "13800000002");
        click(R.id.netease_mpay__login_switch_mode);
        type(R.id.netease_mpay__login_account, "two@mail.com");
        click(R.id.netease_mpay__login_send_code);
        MpayLoginTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Each item masks the middle of the number, keeping the first three and last four digits,
        // in the order the account lists the numbers.
        assertArrayEquals(new CharSequence[] {"138****0001", "138****0002"}, chooser.getItems());
        // Index 1 picks the second number, and only that number receives a code.
        chooser.clickOnItem(1);
        MpayLoginTestSupport.idleUntil(() -> host.getString(R.string.netease_mpay__sms_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastSmsCode("13800000001"));
        assertNotNull(server.lastSmsCode("13800000002"));
    }
}
