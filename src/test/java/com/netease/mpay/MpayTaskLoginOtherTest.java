/*
 * Drives the SDK's login tasks directly, with no screen involved. Each test builds a task against
 * the test server's URL and starts it. It then waits with MpayLoginTestSupport.idleUntil until a
 * callback object holds a result or an error code, and checks the uid, token or stored account.
 * setUp registers one account and a Robolectric activity whose context both the tasks and
 * AccountStorage use. tearDown clears the A50Client ticket source, stops the server and logs the
 * SdkContext out, so singleton state from one test does not reach the next. Login objects collect
 * tasks whose success is read as a response with a uid, while Answer collects tasks whose result
 * is cast to another type.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.netease.mpay.MpayLoginTestSupport.Login;
import com.netease.mpay.bridge.a50.A50Client;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.server.response.SessionResponse;
import com.netease.mpay.server.response.TokenResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.DeviceLoginTask;
import com.netease.mpay.task.GoogleLoginTask;
import com.netease.mpay.task.MobileAuthTask;
import com.netease.mpay.task.ThirdPartyLoginTask;
import com.netease.mpay.task.TokenLoginTask;
import com.netease.mpay.task.TokenLoginTask2;
import com.netease.mpay.task.Tasks;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.login.A50LoginTask;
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
 * MPAY-TASK-LOGIN-OTHER: the device, mobile-number, Google, token, mobile-auth and A50 ticket
 * logins, which nothing in the code starts, run from their constructors as their caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayTaskLoginOtherTest {
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private Activity activity;
    /**
     * Serves the first task run of each test; tests that run a second task create a fresh Login,
     * because this one already holds the first outcome.
     */
    private final Login login = new Login();
    @SuppressWarnings("unchecked")
    private final Answer answer = new Answer();

    /**
     * Keeps the outcome of a raw TaskCallback. done() turns true as soon as either field is set
     * and nothing resets it, so each Answer serves only one task run.
     */
    @SuppressWarnings("rawtypes")
    static class Answer implements TaskCallback {
        Object result;
        TaskErrorCode error;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
        }

        @Override
        public void onError(TaskErrorCode code, String message) {
            // Only the error code is kept and the message is dropped, so tests can check which
            // kind of error occurred but not its text.
            this.error = code;
        }

        boolean done() {
            // A success delivered with a null result would leave done() false, so the wait would
            // not end on it.
            return result != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        // The password and mobile number given here are reused by later steps, such as loggedIn()
        // and the mobile-number login, so they must stay in step with this call.
        account = server.addAccount("neo@mail.com", "secret1", "13800001111");
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        // A50Client is a singleton; clearing the ticket source that a50TicketLoginAndNoHostProgram
        // installs keeps the next test's A50 login without one.
        A50Client.getInstance().setTicketSource(null);
        server.stop();
        // Drops any login state held by the SdkContext singleton, including what loggedIn() set
        // up, before the next test starts.
        SdkContext.getInstance().logout();
    }

    private AccountStorage storage() {
        // Opens the same per-game storage the tasks write to, for game id game1 on this activity's
        // context, so assertions see what a task saved.
        return new AccountStorage(activity, "game1");
    }

    /** The game's login of the account. */
    private void loggedIn() throws Exception {
        // Runs the full password login first, so that tasks acting for the current user find a
        // logged-in account in storage.
        MpayLoginTestSupport.login(activity, new IntentData.CommonData("game1", "netease", server.getUrl()), account.name, "secret1");
    }

    @Test
    public void deviceLoginTradesTheDevicesTokenForTheAccount() throws Exception {
        // Asks the server for a login token for the account, which plays the token a device
        // already holds from an earlier login.
        String held = server.loginToken(account);
        new DeviceLoginTask(activity, "game1", server.getUrl(), new Tasks.TaskParams(), held, login).execute();
        MpayLoginTestSupport.idleUntil(login::done);
        assertEquals(account.uid, login.response.uid);
        // The stored token must be the account's own token, which differs from the held login
        // token, so the task has swapped one for the other.
        assertEquals(account.token, storage().accountStore().getAccount(account.uid).token);

        Login empty = new Login();
        // An empty held token must end in ERR_LOGIN instead of a success.
        new DeviceLoginTask(activity, "game1", server.getUrl(), new Tasks.TaskParams(), "", empty).execute();
        MpayLoginTestSupport.idleUntil(empty::done);
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGIN, empty.error);
    }

    @Test
    public void mobileNumberLoginFromThisDevice() throws Exception {
        // The task is given only a mobile number and no code, and it must both log in the owning
        // account and make that account current in storage.
        new ThirdPartyLoginTask(activity, "game1", server.getUrl(), "13800001111", login).execute();
        MpayLoginTestSupport.idleUntil(login::done);
        assertEquals(account.uid, login.response.uid);
        assertEquals(account.uid, storage().accountStore().getCurrent(null).uid);
    }

    @Test
    public void googleTokenLogsInItsSubjectAndAForgedOneFails() throws Exception {
        // The client is built with the default sign-in options and is only handed to the task; the
        // test itself never connects it.
        GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        // The auth code comes from ThirdPartyAuthority for subject g42, and the server names the
        // resulting account "google_" plus that subject.
        new GoogleLoginTask(activity, "game1", server.getUrl(), new Tasks.TaskParams(), client,
                ThirdPartyAuthority.authCode("google", "g42"), login).execute();
        MpayLoginTestSupport.idleUntil(login::done);
        assertEquals("google_g42", login.response.uid);

        Login forged = new Login();
        // A code that ThirdPartyAuthority did not issue is rejected by the server, so the task
        // reports ERR_SERVER and delivers no response.
        new GoogleLoginTask(activity, "game1", server.getUrl(), new Tasks.TaskParams(), client, "g42.00", forged).execute();
        MpayLoginTestSupport.idleUntil(forged::done);
        assertNull(forged.response);
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, forged.error);
    }

    @Test
    public void tokenLoginAuthorizesTheTokenWithTheAccountsTicket() throws Exception {
        loggedIn();
        // Needs the logged-in account from loggedIn(). The result is cast to AlipayOrder, whose
        // ticket must equal the ticket code ThirdPartyAuthority gives for the account's uid.
        new TokenLoginTask(activity, "game1", server.getUrl(), "qr-token-1", (TaskCallback) answer).execute();
        MpayLoginTestSupport.idleUntil(answer::done);
        assertEquals(ThirdPartyAuthority.authCode("ticket", account.uid), ((AlipayOrder) answer.result).ticket);
    }

    @Test
    public void tokenLogin2TradesTheTokenForANewSession() throws Exception {
        String held = server.loginToken(account);
        new TokenLoginTask2(activity, "game1", server.getUrl(), held, answer).start();
        MpayLoginTestSupport.idleUntil(answer::done);
        TokenResponse session = (TokenResponse) answer.result;
        assertEquals(account.uid, session.uid);
        assertEquals(account.token, session.token);
        // The new session token must differ from the held one, showing the task traded the token
        // instead of echoing it back.
        assertTrue(!held.equals(session.token));
    }

    @Test
    public void mobileAuthBindsTheNumberToTheLoggedInAccount() throws Exception {
        loggedIn();
        // withMobile supplies the number to bind. The result is a SessionResponse for the same
        // uid, and the server's account then lists the number.
        new MobileAuthTask(activity, "game1", server.getUrl(), answer).withMobile("13900002222").execute();
        MpayLoginTestSupport.idleUntil(answer::done);
        assertEquals(account.uid, ((SessionResponse) answer.result).uid);
        assertTrue(account.mobiles.contains("13900002222"));

        Answer noAccount = new Answer();
        // Logging the account out of storage leaves no current account, so a second
        // MobileAuthTask, this time without withMobile, fails with ERR_LOGIN.
        storage().accountStore().logoutAccount(account.uid);
        new MobileAuthTask(activity, "game1", server.getUrl(), noAccount).execute();
        MpayLoginTestSupport.idleUntil(noAccount::done);
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGIN, noAccount.error);
    }

    @Test
    public void a50TicketLoginAndNoHostProgram() throws Exception {
        // With the flag false and no ticket source registered on A50Client, the task fails with
        // ERR_NETWORK.
        new A50LoginTask(activity, "game1", server.getUrl(), false, login).execute();
        MpayLoginTestSupport.idleUntil(login::done);
        assertEquals(TaskCallback.TaskErrorCode.ERR_NETWORK, login.error);

        // The ticket source ignores its timeout argument and returns the ticket code for the
        // account's uid, which the server accepts as a login for that account.
        A50Client.getInstance().setTicketSource(timeout -> ThirdPartyAuthority.authCode("ticket", account.uid));
        Login a50 = new Login();
        new A50LoginTask(activity, "game1", server.getUrl(), true, a50).execute();
        MpayLoginTestSupport.idleUntil(a50::done);
        assertEquals(account.uid, a50.response.uid);
        // The response's extInfoJson must name a50 as the source and flag the login as a ticket
        // login.
        JSONObject extra = new JSONObject(a50.response.extInfoJson);
        assertEquals("a50", extra.getString("source"));
        assertTrue(extra.getBoolean("is_from_ticket_login"));
    }
}
