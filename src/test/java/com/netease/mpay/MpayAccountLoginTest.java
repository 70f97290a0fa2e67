/*
 * Starts MpayLoginActivity with AccountLoginParams for an account whose login the server object
 * holds pending under a token, then acts as the user on its password and SMS controls. setUp
 * points SdkContext at the server URL, and tearDown initialises it again with null key and config
 * before stopping the server, so the shared context no longer points at this server. Outcomes are
 * read from the RecordingCallback shared with MpayLoginFrameTest, from the activity's result code,
 * or from the activity it starts for a result.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.intent.AccountLoginParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.RelatedLoginParams;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MPAY-LOGIN-ACCOUNT: a pending account login by password or SMS code, and the related-account answer. */
@RunWith(RobolectricTestRunner.class)
public class MpayAccountLoginTest {
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        callback = new MpayLoginFrameTest.RecordingCallback();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "game1", "key", config);
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "game1", null, null);
        server.stop();
    }

    /**
     * The intent comes from MpayLoginTestSupport.hostIntent for the AccountLoginActivity target,
     * so MpayLoginActivity hosts the account login page with these params, including a masked
     * mobile in the verify config.
     */
    private Activity start(MpayLoginServer.Account account, String token) {
        AccountLoginParams params = new AccountLoginParams(new IntentData.CommonData("game1", "netease", null), callback,
                account.uid, 3, token, "netease", new AccountLoginParams.VerifyConfig(false, "138****1111"));
        return Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginTestSupport.hostIntent(ActivityLauncher.ActivityTarget.AccountLoginActivity, params)).setup().get();
    }

    /**
     * Waits for the success toast taken from the same string resource the page uses, then returns
     * the code the server recorded for this pending token.
     */
    private String sendCode(Activity host, String token) throws Exception {
        host.findViewById(R.id.netease_mpay__login_send_code).performClick();
        MpayLoginTestSupport.idleUntil(() -> host.getString(R.string.netease_mpay__sms_send_success).equals(ShadowToast.getTextOfLatestToast()));
        return server.lastSmsCode(token);
    }

    @Test
    public void passwordRefusedForSmsThenCodeLogsIn() throws Exception {
        MpayLoginServer.Account account = server.addAccount("13800001111", "pw", "13800001111");
        // forceSms makes the server refuse the password login; the first click with an empty field
        // only shows the input prompt toast.
        account.forceSms = true;
        String token = server.startPendingLogin(account);
        Activity host = start(account, token);

        host.findViewById(R.id.netease_mpay__login_password_button).performClick();
        assertEquals(host.getString(R.string.netease_mpay__login_input_password), ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.netease_mpay__login_password)).setText("pw");
        host.findViewById(R.id.netease_mpay__login_password_button).performClick();
        // The refusal shows as a toast and reveals the SMS group, where the sent code then
        // completes the login.
        MpayLoginTestSupport.idleUntil(() -> "log in with an SMS code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, host.findViewById(R.id.netease_mpay__login_sms_group).getVisibility());

        ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).setText(sendCode(host, token));
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        // The callback receives the pending account's uid and the activity ends with CODE_LOGIN.
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void relatedAccountAnswerOpensTheRelatedLoginPage() throws Exception {
        MpayLoginServer.Account account = server.addAccount("13800001111", "pw", "13800001111");
        // With a related account set, the SMS login does not finish; the page starts
        // MobileRelatedLoginActivity for a result with request code 1, handing on the related
        // username, the same token and a callback, and clears the code field.
        account.related = server.addAccount("trinity@mail.com", "pw1");
        String token = server.startPendingLogin(account);
        Activity host = start(account, token);
        host.findViewById(R.id.netease_mpay__login_switch_mode).performClick();
        ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).setText(sendCode(host, token));
        host.findViewById(R.id.netease_mpay__login_button).performClick();

        MpayLoginTestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ActivityLauncher.ActivityTarget.MobileRelatedLoginActivity, IntentData.getActivityTarget(started.intent));
        RelatedLoginParams related = new RelatedLoginParams(started.intent);
        assertEquals("trinity@mail.com", related.clientUsername);
        assertEquals(token, related.token);
        assertNotNull(related.callback);
        assertEquals("", ((EditText) host.findViewById(R.id.netease_mpay__login_captcha)).getText().toString());
    }
}
