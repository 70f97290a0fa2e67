/*
 * Runs the user-name login task and the ticket (deep link) login task straight from their
 * constructors against an in-process MpayLoginServer, then waits until the Login recorder's done
 * flag is set. Each test gets a fresh server holding one account "neo" and a Robolectric activity,
 * which serves as the tasks' context and as AccountStorage's context. The checks cover the uid and
 * the stored token after a user-name login, the token and the extInfoJson after a ticket login,
 * and the ERR_LOGIN failures for empty input, read against the server's oauth call log.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.mpay.MpayLoginTestSupport.Login;
import com.netease.mpay.deeplink.DeepLinkInfo;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.UsernameLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.login.CachedDeepLinkLoginTask;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.ThirdPartyAuthority;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MPAY-TASK-LOGIN-OTHER: the login tasks nothing in the code starts, run from their constructors
 * as their caller would: the user-name login and the ticket (deep link) login.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayOtherLoginTasksTest {
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private Activity activity;
    /**
     * Shared by the tests that need one outcome; the two-step test gives its second task its own
     * Login so the two results stay apart.
     */
    private final Login result = new Login();

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        // The returned server-side account holds the uid and token that the assertions compare
        // against.
        account = server.addAccount("neo", "secret1");
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void usernameLoginKeepsTheAccount() throws Exception {
        new UsernameLoginTask(activity, "game1", server.getUrl(), new Tasks.TaskParams(), "neo", result).execute();
        // The task completes asynchronously, so result is read only after done turns true.
        MpayLoginTestSupport.idleUntil(result::done);
        assertEquals(account.uid, result.response.uid);
        // Reads back through a new AccountStorage for the same game id, so the token is checked
        // from what was stored, not from the response.
        assertEquals(account.token, new AccountStorage(activity, "game1").accountStore().getAccount(account.uid).token);
    }

    @Test
    public void emptyUsernameFailsBeforeAnyCall() throws Exception {
        new UsernameLoginTask(activity, "game1", server.getUrl(), new Tasks.TaskParams(), "", result).execute();
        MpayLoginTestSupport.idleUntil(result::done);
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGIN, result.error);
        assertEquals(activity.getString(R.string.netease_mpay__login_failed), result.message);
        // An empty oauth call log shows the empty name was refused before any request went out.
        assertTrue(server.oauth.getCalls().isEmpty());
    }

    @Test
    public void ticketLoginIsMarkedAsTicketLogin() throws Exception {
        // authCode("ticket", uid) yields a ticket the server accepts for this account; "launcher"
        // is the source expected back in extInfoJson.
        DeepLinkInfo link = new DeepLinkInfo(ThirdPartyAuthority.authCode("ticket", account.uid), "launcher");
        new CachedDeepLinkLoginTask(activity, "game1", server.getUrl(), link, result).execute();
        MpayLoginTestSupport.idleUntil(result::done);
        assertEquals(account.token, result.response.token);
        JSONObject extra = new JSONObject(result.response.extInfoJson);
        assertTrue(extra.getBoolean("is_from_ticket_login"));
        assertEquals("launcher", extra.getString("source"));
    }

    @Test
    public void invalidOrForgedTicketFails() throws Exception {
        new CachedDeepLinkLoginTask(activity, "game1", server.getUrl(), new DeepLinkInfo("", "launcher"), result).execute();
        MpayLoginTestSupport.idleUntil(result::done);
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGIN, result.error);
        assertTrue(server.oauth.getCalls().isEmpty());

        Login forged = new Login();
        // A ticket built by hand from the uid does reach the server, but no response comes back.
        // The empty ticket above made no call, so the total call count becomes exactly 1.
        new CachedDeepLinkLoginTask(activity, "game1", server.getUrl(), new DeepLinkInfo(account.uid + ".00", "launcher"), forged).execute();
        MpayLoginTestSupport.idleUntil(forged::done);
        assertNull(forged.response);
        assertEquals(1, server.oauth.getCalls().size());
    }
}
