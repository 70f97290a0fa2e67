/*
 * Drives RoleUploadTask, MobileLinkTask and SignPayTask directly against an MpayLoginServer, after
 * setUp has logged one account in so the tasks find a current account and its token. Each task is
 * executed, and the test idles through MpayLoginTestSupport.idleUntil until the listener records
 * completion. It then checks the listener's values alongside the server's or AccountStorage's
 * state. Setting account.token on the server side makes the locally stored token stale, which is
 * how the expired-login paths are reached.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.mpay.MpayLoginTestSupport.Answer;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.MobileLinkResponse;
import com.netease.mpay.server.response.RoleUploadResponse;
import com.netease.mpay.server.response.SignPayResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.MobileLinkTask;
import com.netease.mpay.task.RoleUploadTask;
import com.netease.mpay.task.SignPayTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * MPAY-TASK-MISC: the role upload, mobile link and sign-pay tasks (nothing in the build starts
 * them yet), run from their constructors as a caller would after the game's login, against the
 * mpay stand-in server; whether roles go to the server is the game's setting from its session login.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayAccountTasksTest {
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    private Activity activity;
    private AccountStorage storage;
    private IntentData.CommonData game;

    /**
     * Whichever callback fires sets done, the flag the upload helper polls, so the wait ends on
     * success and on error alike; error stays null on success and response stays null on error.
     */
    static class RoleAnswer implements RoleUploadTask.RoleUploadListener {
        RoleUploadResponse response;
        String message;
        String error;
        boolean done;

        @Override
        public void onRoleUploaded(RoleUploadResponse response, String message) {
            this.response = response;
            this.message = message;
            done = true;
        }

        @Override
        public void onRoleUploadError(TaskCallback.TaskErrorCode errorCode, String err, String message) {
            this.error = err;
            this.message = message;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        account = server.addAccount("neo@mail.com", "secret1", "13800000001");
        activity = Robolectric.setupActivity(Activity.class);
        storage = new AccountStorage(activity, "game1");
        game = new IntentData.CommonData("game1", "netease", server.getUrl());
        // Logging in stores the account in AccountStorage for game1; upload reads it back by uid,
        // and the mobile link and sign-pay tasks use it as the current account.
        MpayLoginTestSupport.login(activity, game, "neo@mail.com", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
        // The SdkContext singleton outlives the test instance, so logging it out keeps one test's
        // session from reaching the next.
        SdkContext.getInstance().logout();
    }

    private RoleAnswer upload(Map<String, String> role) throws Exception {
        RoleAnswer answer = new RoleAnswer();
        // The account is read from storage at call time, so the settings from the latest
        // sessionLogin, or a token that no longer matches the server, are what the task sees.
        new RoleUploadTask(activity, "game1", server.getUrl(), storage.accountStore().getAccount(account.uid), role, answer).execute();
        MpayLoginTestSupport.idleUntil(() -> answer.done);
        return answer;
    }

    @Test
    public void roleIsUploadedOnceWhenTheGameAllowsIt() throws Exception {
        Map<String, String> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("host_id", "h1");

        // The config is changed before sessionLogin because the upload setting is taken at session
        // login. With uploads off, the task answers with the Warning message and no response, and
        // the server stores no role.
        server.userCenter.gameConfig("game1").put("role_upload_enabled", false);
        MpayLoginTestSupport.sessionLogin(activity, game, account.uid);
        RoleAnswer kept = upload(role);
        assertNull(kept.response);
        assertEquals("Warning", kept.message);
        assertTrue(server.userCenter.getRoles(account.uid).isEmpty());

        server.userCenter.gameConfig("game1").put("role_upload_enabled", true);
        MpayLoginTestSupport.sessionLogin(activity, game, account.uid);
        RoleAnswer sent = upload(role);
        assertEquals("Role uploaded for neo@mail.com", sent.message);
        assertEquals("r1", sent.response.roleInfo.get("role_id"));
        assertEquals(1, server.userCenter.getRoles(account.uid).size());

        // Uploading the same role map again gets a distinct message while the server still holds
        // one role, so a repeat is detected rather than stored twice.
        RoleAnswer again = upload(role);
        assertEquals("Role already uploaded for neo@mail.com", again.message);
        assertEquals(1, server.userCenter.getRoles(account.uid).size());
    }

    @Test
    public void roleWithoutIdOrAFailedUploadIsReportedWithTheWarning() throws Exception {
        MpayLoginTestSupport.sessionLogin(activity, game, account.uid);
        // An empty map has no role_id, so the error callback fires with the Warning text as its
        // message.
        RoleAnswer empty = upload(new HashMap<String, String>());
        assertEquals("No role id given", empty.error);
        assertEquals("Warning", empty.message);

        // Changing the server's token makes the stored one stale, so the upload fails as an
        // expired login and local storage does not mark the role as uploaded.
        account.token = "renewed";
        Map<String, String> role = new HashMap<>();
        role.put("role_id", "r1");
        RoleAnswer expired = upload(role);
        assertEquals("login expired", expired.error);
        assertFalse(storage.roles().isUploaded(account.uid, role));
    }

    @Test
    public void mobileLinkStoresTheStateOnTheAccount() throws Exception {
        Answer<MobileLinkResponse> linked = new Answer<>();
        new MobileLinkTask(activity, "game1", server.getUrl(), false, "13800000002", linked).execute();
        MpayLoginTestSupport.idleUntil(() -> linked.done);
        // State 1: the number was free and is now linked to the logged-in account, and the stored
        // account's balanceFlag is set.
        assertEquals(Integer.valueOf(1), linked.result.state);
        assertTrue(account.mobiles.contains("13800000002"));
        assertTrue(storage.accountStore().getAccount(account.uid).balanceFlag);

        MpayLoginServer.Account other = server.addAccount("trinity", "secret2", "13800000003");
        Answer<MobileLinkResponse> held = new Answer<>();
        new MobileLinkTask(activity, "game1", server.getUrl(), false, "13800000003", held).execute();
        MpayLoginTestSupport.idleUntil(() -> held.done);
        // State 2: the number already belongs to another account, so it stays with that account
        // and balanceFlag remains true.
        assertEquals(Integer.valueOf(2), held.result.state);
        assertTrue(other.mobiles.contains("13800000003"));
        assertTrue(storage.accountStore().getAccount(account.uid).balanceFlag);

        Answer<MobileLinkResponse> own = new Answer<>();
        new MobileLinkTask(activity, "game1", server.getUrl(), false, "13800000001", own).execute();
        MpayLoginTestSupport.idleUntil(() -> own.done);
        // Linking the account's own number clears balanceFlag on the stored account.
        assertFalse(storage.accountStore().getAccount(account.uid).balanceFlag);
    }

    @Test
    public void signPayStateOfTheLoggedInAccount() throws Exception {
        Answer<SignPayResponse> state = new Answer<>();
        // The latest dialog is captured first, so the next assertion shows that passing true
        // opened no new dialog; passing false in the second call does show one.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        new SignPayTask(activity, "game1", server.getUrl(), true, state).execute();
        assertSame(shown, ShadowDialog.getLatestDialog());
        MpayLoginTestSupport.idleUntil(() -> state.done);
        assertEquals(account.uid, state.result.uid);
        assertFalse(state.result.signed);

        account.token = "renewed";
        Answer<SignPayResponse> expired = new Answer<>();
        new SignPayTask(activity, "game1", server.getUrl(), false, expired).execute();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MpayLoginTestSupport.idleUntil(() -> expired.done);
        // The stale token surfaces as ERR_LOGOUT in the answer rather than as a server error.
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGOUT, expired.error);
    }
}
