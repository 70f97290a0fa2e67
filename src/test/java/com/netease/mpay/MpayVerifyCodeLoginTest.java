/*
 * Exercises the code step that completes a login the server has left pending. The server starts a
 * pending login for the account and returns a token. start() passes that token, the uid and a
 * masked mobile in VerifyCodeParams to MpayLoginActivity. The tests then request codes by voice,
 * by SMS, or through an SMS the user sends, and enter them. This screen gets a null server URL in
 * its CommonData, so setUp initialises the SdkContext singleton with the server's URL and tearDown
 * initialises it again with a null key and config.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.netease.mpay.intent.AccountLoginParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.VerifyCodeParams;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** MPAY-LOGIN-VERIFYCODE: the code step of a pending login, SMS and voice, against the login stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MpayVerifyCodeLoginTest {
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private MpayLoginFrameTest.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        account = server.addAccount("neo@mail.com", "secret1", "13800001111");
        callback = new MpayLoginFrameTest.RecordingCallback();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        // This is where the activity gets its server URL, because start() leaves the URL null in
        // CommonData.
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "game1", "key", config);
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "game1", null, null);
        server.stop();
    }

    private Activity start(String token) {
        // The uid ties the step to the account, and the token names the pending login on the
        // server; the masked number matches the account's mobile.
        VerifyCodeParams params = new VerifyCodeParams(new IntentData.CommonData("game1", "netease", null), callback,
                account.uid, 1, token, new AccountLoginParams.VerifyConfig(true, "138****1111"));
        return Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginTestSupport.hostIntent(ActivityLauncher.ActivityTarget.VerifyCodeActivity, params)).setup().get();
    }

    @Test
    public void codeSentBySmsAndVoiceLogsIn() throws Exception {
        String token = server.startPendingLogin(account);
        Activity host = start(token);
        // Pressing login with an empty code field shows the input-prompt toast at once, before any
        // request is made.
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        assertEquals(host.getString(R.string.netease_mpay__login_input_captcha), ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.netease_mpay__login_send_voice).performClick();
        MpayLoginTestSupport.idleUntil(() -> host.getString(R.string.netease_mpay__vvc_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // Once a voice code is sent, the SMS button is disabled as well, so both kinds of send
        // share one cooldown.
        assertFalse(host.findViewById(R.id.netease_mpay__login_send_code).isEnabled());
        // Moving the main looper's clock forward by 61 seconds lets the countdown run out and
        // re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(host.findViewById(R.id.netease_mpay__login_send_code).isEnabled());

        host.findViewById(R.id.netease_mpay__login_send_code).performClick();
        MpayLoginTestSupport.idleUntil(() -> host.getString(R.string.netease_mpay__sms_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // Here the server's record is keyed by the pending-login token, not by a mobile number.
        String code = server.lastSmsCode(token);
        assertNotNull(code);

        ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).setText("000000".equals(code) ? "111111" : "000000");
        // The value typed just above is 111111 when the real code is 000000 and 000000 otherwise,
        // so it can never match.
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        MpayLoginTestSupport.idleUntil(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code is cleared from the field so the user can type it again.
        assertEquals("", ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).getText().toString());

        ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).setText(code);
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void smsTheUserSendsConfirmsTheLogin() throws Exception {
        // With upstreamSms set, the account needs the user to send an SMS, so tapping send opens a
        // dialog instead of sending a code.
        account.upstreamSms = true;
        Activity host = start(server.startPendingLogin(account));
        host.findViewById(R.id.netease_mpay__login_send_code).performClick();
        MpayLoginTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The regex pulls the quoted message and the target number out of the dialog text: group 1
        // is LOGIN followed by digits, and group 2 is the number.
        Matcher sms = Pattern.compile("\"(LOGIN \\d+)\" to (\\d+)").matcher(shadowOf(dialog).getMessage());
        assertTrue(sms.find());
        // The send button stays enabled, because no code went out and no cooldown began.
        assertTrue(host.findViewById(R.id.netease_mpay__login_send_code).isEnabled());

        // Confirming before the server has received the SMS shows a toast and leaves the dialog
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MpayLoginTestSupport.idleUntil(() -> "the SMS has not arrived".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        // Feeds the server the exact message and number from the dialog, as if the user had sent
        // them; the next confirm then completes the login and closes the dialog.
        server.receiveSms(sms.group(2), sms.group(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendForAnExpiredLoginEndsTheFlow() throws Exception {
        // The token was not returned by startPendingLogin, so the send request fails and the
        // screen reports an expired login.
        Activity host = start("expired");
        host.findViewById(R.id.netease_mpay__login_send_code).performClick();
        MpayLoginTestSupport.idleUntil(host::isFinishing);
        // The flow ends with CODE_DEFAULT rather than CODE_LOGIN, and the callback's finished
        // counter shows it was told exactly once.
        assertEquals(IntentResult.CODE_DEFAULT, shadowOf(host).getResultCode());
        assertEquals("login expired", ShadowToast.getTextOfLatestToast());
        assertEquals(1, callback.finished);
    }
}
