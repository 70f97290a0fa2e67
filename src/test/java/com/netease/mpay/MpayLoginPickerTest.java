/*
 * Checks the account list that AppContext.login opens when the device keeps earlier logins,
 * driving MpayLoginActivity under Robolectric against a local MpayLoginServer. Each test saves
 * accounts through the game's full login in store(), then calls login() to build the list page
 * from the intent the game activity started. It clicks entries found by their uid tag. Results
 * come from background tasks, so assertions first wait with MpayLoginTestSupport.idleUntil, then
 * read the recording callback, the AccountStorage of "game1" or the host's result code. After each
 * test, tearDown logs out through SdkContext and stops the server.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** MPAY-LOGIN-PICKER: the game's login entry lists the stored accounts; a stored token resumes its account. */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginPickerTest {
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, a new callback and a bare game Activity, so accounts and
        // answers are not shared between tests.
        server = new MpayLoginServer();
        callback = new MpayLoginFrameTest.RecordingCallback();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().logout();
        server.stop();
    }

    /** An earlier login of the account on this device (the game's login). */
    private void store(MpayLoginServer.Account account) throws Exception {
        // Uses the same game id, channel and server url as login(), so the accounts saved here are
        // the ones the list page later reads; "pw" must match the password given to addAccount.
        MpayLoginTestSupport.login(game, new IntentData.CommonData("game1", "netease", server.getUrl()), account.name, "pw");
    }

    /** The game's login call, and the login page it starts. */
    private Activity login() {
        // The last argument is the request code; the next assertion checks that the started page
        // carries this 5.
        AppContext.getInstance().login(game, new IntentData.CommonData("game1", "netease", server.getUrl()), true, callback, null, 5);
        // getNextStartedActivityForResult consumes the start, so a second call here would not see
        // the same intent.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        return Robolectric.buildActivity(MpayLoginActivity.class, started.intent).setup().get();
    }

    @Test
    public void storedTokenResumesTheAccount() throws Exception {
        MpayLoginServer.Account account = server.addAccount("neo@mail.com", "pw");
        store(account);
        Activity host = login();
        // List entries are found by view tag equal to the account uid, so the click does not
        // depend on display order.
        host.findViewById(android.R.id.content).findViewWithTag(account.uid).performClick();
        // Resuming the account runs on a background task, so the callback is polled instead of
        // read right after the click.
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        assertEquals(account.token, callback.user.token);
        // The resumed account is marked selected in the device's store for "game1".
        assertTrue(new AccountStorage(host, "game1").accountStore().getAccount(account.uid).selected);
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void deletedLoggedOutAndInDeletionAccounts() throws Exception {
        MpayLoginServer.Account loggedOut = server.addAccount("a@mail.com", "pw");
        MpayLoginServer.Account deleted = server.addAccount("b@mail.com", "pw");
        MpayLoginServer.Account deleting = server.addAccount("c@mail.com", "pw");
        store(loggedOut);
        store(deleted);
        store(deleting);
        // since then: logged in elsewhere, deleted, being deleted
        server.loginToken(loggedOut);
        deleted.deleted = true;
        deleting.inDeletion = true;
        Activity host = login();
        View list = host.findViewById(android.R.id.content);

        // The deleted account is clicked first; after its dialog the entry is gone from the list.
        list.findViewWithTag(deleted.uid).performClick();
        MpayLoginTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "the account has been deleted".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(host.findViewById(android.R.id.content).findViewWithTag(deleted.uid));

        // The content view is looked up again after each click rather than reusing list.
        host.findViewById(android.R.id.content).findViewWithTag(deleting.uid).performClick();
        MpayLoginTestSupport.idleUntil(() -> "the account is being deleted".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Unlike the deleted account, the account being deleted stays in the list after its
        // dialog.
        assertNotNull(host.findViewById(android.R.id.content).findViewWithTag(deleting.uid));

        host.findViewById(android.R.id.content).findViewWithTag(loggedOut.uid).performClick();
        // The logged-out account does not finish the login; the host starts another page for
        // result, which this waits for.
        MpayLoginTestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult relogin = shadowOf(host).getNextStartedActivityForResult();
        // The re-login page is expected under request code 6 and aims at UrsLoginActivity.
        assertEquals(6, relogin.requestCode);
        assertEquals(ActivityLauncher.ActivityTarget.UrsLoginActivity, IntentData.getActivityTarget(relogin.intent));
        // The stored entry survives the re-login start, and the game's callback has not been told
        // of any user.
        assertNotNull(new AccountStorage(host, "game1").accountStore().getAccount(loggedOut.uid));
        assertNull(callback.user);
    }

    @Test
    public void withoutStoredAccountsTheLoginPageLogsIn() throws Exception {
        MpayLoginServer.Account account = server.addAccount("neo@mail.com", "pw");
        Activity host = login();
        // With no stored accounts the list page starts the login page at once, under request code
        // 1, with no click needed.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ActivityLauncher.ActivityTarget.UrsLoginActivity, IntentData.getActivityTarget(started.intent));

        // The URS login page is another MpayLoginActivity; the target it shows travels in the
        // intent.
        Activity urs = Robolectric.buildActivity(MpayLoginActivity.class, started.intent).setup().get();
        ((EditText) urs.findViewById(R.id.netease_mpay__login_account)).setText(account.name);
        ((EditText) urs.findViewById(R.id.netease_mpay__login_password)).setText("pw");
        urs.findViewById(R.id.netease_mpay__login_button).performClick();
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(account.uid, callback.user.uid);
        // Once the login page's user reaches the game callback, the list host is finishing as well
        // and returns CODE_LOGIN.
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }
}
