/*
 * Hosts the related-account login page in MpayLoginActivity, built from RelatedLoginParams. These
 * pair an AccountLoginParams for a mobile account with an AccountRelatedResponse naming the
 * account to log in to. setUp initialises SdkContext with the test server's URL, and tearDown
 * re-initialises it with a null key and config, so the singleton keeps no reference to a stopped
 * server. In the verified path, the login button opens a confirmation dialog and then a URS login
 * activity started for result. The test builds that activity from the started intent, logs in
 * there, and hands its result back to the host, which only then reports the user. In the expired
 * path, the page finishes with a refresh result and a failure code for the game.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.netease.mpay.intent.AccountLoginParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.RelatedLoginParams;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.AccountRelatedResponse;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MPAY-LOGIN-RELATED: login to the related account, its verification by a passport re-login, then the token check. */
@RunWith(RobolectricTestRunner.class)
public class MpayRelatedLoginTest {
    private MpayLoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        // The second test's CommonData has a null server URL, which leaves this config's URL as
        // the server address SdkContext holds.
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "game1", "key", config);
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), "game1", null, null);
        server.stop();
    }

    @Test
    public void relatedAccountLogsInAfterItsVerification() throws Exception {
        MpayLoginServer.Account mobileAccount = server.addAccount("13800001111", "pw0", "13800001111");
        // Both accounts carry the same mobile as third argument. needsVerify, together with
        // response.verify below, sends the click through the verification dialog.
        MpayLoginServer.Account related = server.addAccount("trinity@mail.com", "pw1", "13800001111");
        related.needsVerify = true;
        mobileAccount.related = related;
        MpayLoginFrameTest.RecordingCallback callback = new MpayLoginFrameTest.RecordingCallback();
        AccountLoginParams base = new AccountLoginParams(new IntentData.CommonData("game1", "netease", server.getUrl()), callback,
                mobileAccount.uid, 3, server.startPendingLogin(mobileAccount), "netease", null);
        AccountRelatedResponse response = new AccountRelatedResponse();
        response.clientUsername = related.name;
        response.verify = true;
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.MobileRelatedLoginActivity, new RelatedLoginParams(base, response))).setup().get();

        host.findViewById(R.id.netease_mpay__login_button).performClick();
        // The dialog shows only after the server answers the click, hence the wait.
        MpayLoginTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The result has to come back through started.intent, so the host can match it to request
        // code 6.
        assertEquals(6, started.requestCode);
        assertEquals(ActivityLauncher.ActivityTarget.UrsLoginActivity, IntentData.getActivityTarget(started.intent));
        Activity urs = Robolectric.buildActivity(MpayLoginActivity.class, started.intent).setup().get();
        ((EditText) urs.findViewById(R.id.netease_mpay__login_account)).setText(related.name);
        ((EditText) urs.findViewById(R.id.netease_mpay__login_password)).setText("pw1");
        urs.findViewById(R.id.netease_mpay__login_button).performClick();
        // The URS activity finishes without reaching the game's callback; the user is reported
        // only once the host receives that result.
        MpayLoginTestSupport.idleUntil(urs::isFinishing);
        assertEquals(null, callback.user);

        // Relays the URS activity's own result code and intent to the host, as the system would.
        shadowOf(host).receiveResult(started.intent, shadowOf(urs).getResultCode(), shadowOf(urs).getResultIntent());
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(related.uid, callback.user.uid);
        // The success toast carries the masked mobile "138****1111" of the account pair.
        assertEquals(host.getString(R.string.netease_mpay__related_login_verify_success, "138****1111"), ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void relatedLoginForAnExpiredLoginIsReportedToTheGame() throws Exception {
        MpayLoginServer.Account mobileAccount = server.addAccount("13800001111", "pw0", "13800001111");
        mobileAccount.related = server.addAccount("trinity@mail.com", "pw1");
        // A one-element array lets the anonymous callback store the failure code.
        final int[] failed = {0};
        MpayLoginFrameTest.RecordingCallback callback = new MpayLoginFrameTest.RecordingCallback() {
            @Override
            public void onLoginFailed(int code, String message, LoginData data) {
                failed[0] = code;
            }
        };
        AccountLoginParams base = new AccountLoginParams(new IntentData.CommonData("game1", "netease", null), callback,
                mobileAccount.uid, 3, "expired", "netease", null);
        AccountRelatedResponse response = new AccountRelatedResponse();
        response.clientUsername = mobileAccount.related.name;
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.MobileRelatedLoginActivity, new RelatedLoginParams(base, response))).setup().get();
        host.findViewById(R.id.netease_mpay__login_button).performClick();
        MpayLoginTestSupport.idleUntil(host::isFinishing);
        assertEquals("login expired", ShadowToast.getTextOfLatestToast());
        // The game receives failure code 2, and the page ends with CODE_REFRESH rather than
        // CODE_LOGIN.
        assertEquals(2, failed[0]);
        assertEquals(IntentResult.CODE_REFRESH, shadowOf(host).getResultCode());
    }
}
