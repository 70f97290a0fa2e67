/*
 * Drives the network-test page hosted in MpayLoginActivity against a local MpayLoginServer. setUp
 * logs an account in, and each test opens the page with that account's uid and token. One test
 * waits for the checks to finish and then uses the report and export buttons; the other taps
 * cancel. SdkContext.init runs before the login so the SDK uses the server's URL, and tearDown
 * stops the server and resets the SdkContext singleton so each test starts from fresh settings.
 */
package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseAuthenticationCallback;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.IntentData;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** MPAY-NETTEST: the five checks against the server stand-in, the report uploaded or copied, and cancel. */
@RunWith(RobolectricTestRunner.class)
public class MpayNetTestTest {
    private IntentData.CommonData game;

    private MpayLoginServer server;
    private MpayLoginServer.Account account;

    /**
     * Keeps only the last failure code. The field stays null while onLoginFailed has not been
     * called, so an assertion can tell "no call" apart from "a call with some code".
     */
    static class LoginFailure extends BaseAuthenticationCallback {
        Integer code;

        @Override
        public void onLoginFailed(int code, String message, LoginData data) {
            this.code = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        game = new IntentData.CommonData("uc-nettest", "netease", server.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(activity, game.gameId, null, config);
        account = server.addAccount("tester@mail.com", "pw");
        MpayLoginTestSupport.login(activity, game, "tester@mail.com", "pw");
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    /**
     * Builds the host from the same intent shape the launcher produces, targeting NetTestActivity.
     * setup() runs create, start and resume, so the checks begin before this returns.
     */
    private MpayLoginActivity open(LoginFailure callback) {
        ActivityParams params = new ActivityParams(game, account.uid, account.token, callback);
        return Robolectric.buildActivity(MpayLoginActivity.class,
                MpayLoginTestSupport.hostIntent(ActivityLauncher.ActivityTarget.NetTestActivity, params)).setup().get();
    }

    @Test
    public void checksRunToTheEndAndTheReportIsUploadedOrCopied() throws Exception {
        MpayLoginActivity host = open(new LoginFailure());
        TextView status = host.findViewById(R.id.netease_mpay__nettest_checking_status);
        String finished = host.getString(R.string.netease_mpay__login_nettest_status_finish);
        // Polls for up to 120000 ms of wall time. Each pass advances the paused main looper by 100
        // ms so posted UI updates run, then sleeps 5 ms so the work behind the checks can progress
        // between passes.
        long end = System.currentTimeMillis() + 120000;
        while (!finished.contentEquals(status.getText())) {
            assertTrue("net test did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertEquals("100%", ((TextView) host.findViewById(R.id.netease_mpay__login_nettest_progress_percent)).getText().toString());

        host.findViewById(R.id.netease_mpay__check_report).performClick();
        // The report button shows an alert dialog whose message is the whole text report. It is
        // kept here to compare against the uploaded copy and the copied copy.
        String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(report, report.contains("time: local"));
        assertTrue(report, report.contains("dns: ok 127.0.0.1"));
        assertTrue(report, report.contains("http: ok " + server.getUrl()));
        assertTrue(report, report.contains("traceroute:\n1 127.0.0.1"));
        assertTrue(report, report.contains("ping: "));

        host.findViewById(R.id.netease_mpay__export_report).performClick();
        // Item 0 of the export dialog uploads the report. The upload is not finished on return, so
        // the test idles until the server holds a report for this uid, then compares the first one
        // exactly.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MpayLoginTestSupport.idleUntil(() -> !server.userCenter.getReports(account.uid).isEmpty());
        assertEquals(report, server.userCenter.getReports(account.uid).get(0));

        host.findViewById(R.id.netease_mpay__export_report).performClick();
        // Item 1 copies to the clipboard instead. The test reads the clipboard right after the
        // click without idling.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cancelStopsTheTestAndReportsTheLoginCancelled() {
        LoginFailure callback = new LoginFailure();
        MpayLoginActivity host = open(callback);
        // Cancel is expected to finish the host at once and to pass code 2 to onLoginFailed.
        // MpaySdkContextTest expects the same code for a login that ended without a login type.
        host.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        assertTrue(host.isFinishing());
        assertEquals(Integer.valueOf(2), callback.code);
    }
}
