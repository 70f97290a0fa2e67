/*
 * Runs the SMS re-login page in MpayLoginActivity for an account whose token comes from a password
 * login in setUp. setUp also initialises SdkContext with the test server and builds a
 * RecordingCallback that copies the failure code and the logged-out uid into fields of the test.
 * start(relogin) wraps the uid, the token and a VerifyConfig with a masked mobile into
 * SmsLoginParams, then sets up the page. The tests press the page's buttons and read toasts, the
 * callback's fields, the result code and the next started activity.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.netease.mpay.intent.AccountLoginParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.SmsLoginParams;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.AccountStorage;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MPAY-LOGIN-SMSDIALOG: an expired account logs in again by SMS code, or leaves the dialog another way. */
@RunWith(RobolectricTestRunner.class)
public class MpaySmsReloginDialogTest {
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private String token;
    /**
     * Filled by the callback's onLoginFailed; still 0 if no failure was reported.
     */
    private int failedCode;
    /**
     * Filled by the callback's onLogout with the uid being logged out.
     */
    private String loggedOut;
    private MpayLoginFrameTest.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        account = server.addAccount("neo@mail.com", "pw", "13800001111");
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(game, "game1", "key", config);
        // The token of this login is what start() hands the page, as the account's current token.
        token = MpayLoginTestSupport.login(game, new IntentData.CommonData("game1", "netease", server.getUrl()), account.name, "pw").token;
        callback = new MpayLoginFrameTest.RecordingCallback() {
            @Override
            public void onLoginFailed(int code, String message, LoginData data) {
                failedCode = code;
            }

            @Override
            public void onLogout(String uid) {
                loggedOut = uid;
            }
        };
    }

    @After
    public void tearDown() {
        // Re-initialises SdkContext with a null key and config, so the singleton keeps no
        // reference to the stopped server.
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "game1", null, null);
        server.stop();
    }

    private Activity start(boolean relogin) {
        // CommonData carries a null server URL, leaving the SdkContext config from setUp as the
        // server address; 1 is passed as it stands.
        SmsLoginParams params = new SmsLoginParams(new IntentData.CommonData("game1", "netease", null), callback, account.uid, 1, token,
                new AccountLoginParams.VerifyConfig(true, "138****1111"), relogin);
        return Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginTestSupport.hostIntent(ActivityLauncher.ActivityTarget.SmsReloginActivity, params)).setup().get();
    }

    @Test
    public void codeSentToTheMobileLogsInAgain() throws Exception {
        Activity host = start(true);
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        // Pressing login with no code only shows a toast and sends nothing.
        assertEquals(host.getString(R.string.netease_mpay__login_input_captcha), ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.netease_mpay__login_send_code).performClick();
        MpayLoginTestSupport.idleUntil(() -> host.getString(R.string.netease_mpay__sms_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the code it sent under "relogin:" plus the uid, which lets the test
        // type the real code.
        String code = server.lastSmsCode("relogin:" + account.uid);

        ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).setText("1" + code);
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        MpayLoginTestSupport.idleUntil(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(callback.user);

        ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).setText(code);
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        assertEquals(account.token, callback.user.token);
        // After an SMS re-login, the last login type recorded is 3.
        assertEquals(3, SdkContext.getInstance().getLastLoginType());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void dialogExits() throws Exception {
        Activity cancelled = start(true);
        cancelled.findViewById(R.id.netease_mpay__login_cancel).performClick();
        // Cancel reports failure code 2 at once, with no server call, and ends with CODE_CANCEL.
        assertEquals(2, failedCode);
        assertEquals(IntentResult.CODE_CANCEL, shadowOf(cancelled).getResultCode());

        Activity other = start(true);
        other.findViewById(R.id.netease_mpay__login_other_ways).performClick();
        assertEquals(IntentResult.CODE_REFRESH, shadowOf(other).getResultCode());
        // After the cancel and the other-ways exit, the shared callback's finish count is one.
        assertEquals(1, callback.finished);

        // With relogin false, the switch-account button opens the login picker and closes this
        // page.
        Activity switching = start(false);
        switching.findViewById(R.id.netease_mpay__login_switch_account).performClick();
        Intent picker = shadowOf(switching).getNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityTarget.LoginActivity, IntentData.getActivityTarget(picker));
        assertTrue(switching.isFinishing());

        // The server's token for the account is cleared, so the token the page holds is no longer
        // valid when a code is requested.
        server.loginToken(account);
        account.token = null;
        Activity expired = start(true);
        expired.findViewById(R.id.netease_mpay__login_send_code).performClick();
        MpayLoginTestSupport.idleUntil(expired::isFinishing);
        assertEquals("login expired", ShadowToast.getTextOfLatestToast());
        // The expiry logs the account out through onLogout and clears its stored token, while the
        // page ends with CODE_REFRESH.
        assertEquals(account.uid, loggedOut);
        assertNull(new AccountStorage(expired, "game1").accountStore().getAccount(account.uid).token);
        assertEquals(IntentResult.CODE_REFRESH, shadowOf(expired).getResultCode());
    }
}
