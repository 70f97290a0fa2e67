package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.ReloginTask;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MPAY-TASK-RELOGIN: ReloginTask logs a kept account in again for the game's callback; a failure
 * keeps the account's channel and retries at once or after the user's word. Nothing in the code
 * starts it yet: it runs from its constructor as a caller would, against the mpay stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayReloginTaskTest {
    private static final String GAME = "game1";
    private MpayLoginServer server;
    private Activity activity;
    private AccountStorage storage;
    private MpayConfig config;
    private int retries;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        activity = Robolectric.setupActivity(Activity.class);
        storage = new AccountStorage(activity, GAME);
        config = new MpayConfig();
        config.serverUrl = server.getUrl();
        SdkContext.getInstance().logout();
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().logout();
        server.stop();
    }

    /** The game's login of the account: the account as the device keeps it. */
    private AccountInfo keep(MpayLoginServer.Account account) throws Exception {
        MpayLoginTestSupport.login(activity, new IntentData.CommonData(GAME, "netease", server.getUrl()), account.name, account.password);
        return storage.accountStore().getAccount(account.uid);
    }

    private void relogin(AccountInfo account, MpayLoginFrameTest.RecordingCallback callback) {
        new ReloginTask(activity, GAME, "netease", config, callback, account, 5, () -> retries++).execute();
    }

    @Test
    public void keptAccountLogsInAgainElseRetries() throws Exception {
        MpayLoginServer.Account neo = server.addAccount("neo@mail.com", "secret1");
        AccountInfo account = keep(neo);
        MpayLoginFrameTest.RecordingCallback callback = new MpayLoginFrameTest.RecordingCallback();
        relogin(account, callback);
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(neo.uid, callback.user.uid);
        assertEquals(neo.token, callback.user.token);
        assertEquals(neo.loginType, SdkContext.getInstance().getLastLoginType());

        // the token no longer good: the channel is kept, the user is asked, the answer retries
        neo.token = "other";
        MpayLoginFrameTest.RecordingCallback failed = new MpayLoginFrameTest.RecordingCallback();
        relogin(account, failed);
        MpayLoginTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.netease_mpay__login_again), shadowOf(dialog).getMessage().toString());
        assertEquals("netease", storage.accountStore().getAccount(neo.uid).loginChannel);
        assertEquals(0, retries);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MpayLoginTestSupport.idleUntil(() -> retries == 1);
        assertNull(failed.user);

        // an account that retries at once is not asked
        account.autoRetry = true;
        relogin(account, failed);
        MpayLoginTestSupport.idleUntil(() -> retries == 2);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
