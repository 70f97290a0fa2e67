/*
 * Runs four background tasks directly from their constructors against a local MpayLoginServer
 * holding one account with a name, password and mobile number. Each task gets an Answer or
 * SmsAnswer that records its callback; the test polls that record with idleUntil and then compares
 * the result to the server's account. The sync and refresh tests first log in through the game's
 * full login so the device keeps the account. They then check that the task hands back the
 * server's current token and that it differs from the token the login returned.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.netease.mpay.MpayLoginTestSupport.Answer;
import com.netease.mpay.server.response.AccountQueryResponse;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.ServerSyncResponse;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.task.AccountQueryTask;
import com.netease.mpay.server.response.SessionResponse;
import com.netease.mpay.task.ServerSyncTask;
import com.netease.mpay.task.SessionRefreshTask;
import com.netease.mpay.task.SmsCodeTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MPAY-TASK-MISC: the background tasks nothing in the code starts yet, run from their
 * constructors as a caller would, against the mpay stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayMiscTasksTest {
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        // The mobile number given here is the one the query test looks up; any other number has no
        // account.
        account = server.addAccount("neo@mail.com", "secret1", "13800000001");
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
        SdkContext.getInstance().logout();
    }

    /** The game's login of the account: the user it is handed. */
    private User login() throws Exception {
        return MpayLoginTestSupport.login(activity, new IntentData.CommonData("game1", "netease", server.getUrl()), "neo@mail.com", "secret1");
    }

    @Test
    public void accountQueryFindsTheAccountOfAMobile() throws Exception {
        Answer<AccountQueryResponse> found = new Answer<>();
        // Queries by kind "mobile"; the answer gives the account's uid and its name as
        // displayName.
        new AccountQueryTask(activity, "game1", server.getUrl(), "mobile", "13800000001", found).execute();
        MpayLoginTestSupport.idleUntil(() -> found.done);
        assertEquals(account.uid, found.result.uid);
        assertEquals("neo@mail.com", found.result.displayName);

        Answer<AccountQueryResponse> none = new Answer<>();
        // An unknown number is not an error: the task answers success with a null uid, so
        // none.result is not null.
        new AccountQueryTask(activity, "game1", server.getUrl(), "mobile", "13900000009", none).execute();
        MpayLoginTestSupport.idleUntil(() -> none.done);
        assertNull(none.result.uid);
    }

    /**
     * Both onFailure overloads keep only the description, so tests compare messages whichever one
     * the task calls.
     */
    static class SmsAnswer implements SmsCodeTask.SmsCodeCallback {
        String failure;
        boolean sent;

        @Override
        public void onSuccess() {
            sent = true;
        }

        @Override
        public void onFailure(String errorDesc) {
            failure = errorDesc;
        }

        @Override
        public void onFailure(String errorDesc, ServerException.SmsSendResult smsSendResult) {
            failure = errorDesc;
        }
    }

    @Test
    public void smsCodeIsSentToAMobileOnly() throws Exception {
        SmsAnswer sent = new SmsAnswer();
        new SmsCodeTask(activity, "game1", server.getUrl(), "13800000002", sent).execute();
        // Waits for either outcome, since success and failure are kept in separate fields.
        MpayLoginTestSupport.idleUntil(() -> sent.sent || sent.failure != null);
        assertNull(sent.failure);
        // A number not tied to any account still gets a code, which the server keeps under that
        // number.
        assertNotNull(server.userCenter.getSmsCode("13800000002"));

        SmsAnswer refused = new SmsAnswer();
        new SmsCodeTask(activity, "game1", server.getUrl(), "12345", refused).execute();
        MpayLoginTestSupport.idleUntil(() -> refused.sent || refused.failure != null);
        // "12345" is refused with this exact message, and sent stays false.
        assertEquals("not a mobile number", refused.failure);
    }

    @Test
    public void serverSyncRenewsTheKeptLoginsToken() throws Exception {
        String loginToken = login().token;

        Answer<ServerSyncResponse> synced = new Answer<>();
        // The task is given the string "stale" rather than the login's token, yet the answer names
        // the account, has synced false and carries the server's current token.
        new ServerSyncTask(activity, "game1", server.getUrl(), "stale", true, synced).execute();
        MpayLoginTestSupport.idleUntil(() -> synced.done);
        assertEquals(account.uid, synced.result.uid);
        assertFalse(synced.result.synced);
        assertEquals(account.token, synced.result.token);
        // That token is no longer the one the login handed the game.
        assertFalse(loginToken.equals(account.token));
    }

    @Test
    public void sessionRefreshOfAStoredAccountOrExpired() throws Exception {
        String loginToken = login().token;

        Answer<SessionResponse> refreshed = new Answer<>();
        // Refreshes the stored account with the flag true and "{}" as the extra data; the answer
        // carries the server's current token.
        new SessionRefreshTask(activity, "game1", server.getUrl(), account.uid, true, "{}", refreshed).execute();
        MpayLoginTestSupport.idleUntil(() -> refreshed.done);
        assertEquals(account.uid, refreshed.result.uid);
        assertEquals(account.token, refreshed.result.token);
        assertFalse(loginToken.equals(account.token));

        Answer<SessionResponse> unknown = new Answer<>();
        // An unknown uid, with false and null data, ends in ERR_SERVER instead of a result.
        new SessionRefreshTask(activity, "game1", server.getUrl(), "nobody", false, null, unknown).execute();
        MpayLoginTestSupport.idleUntil(() -> unknown.done);
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, unknown.error);
    }
}
