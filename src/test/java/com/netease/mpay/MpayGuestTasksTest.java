/*
 * Runs the guest auto-login and the two restore tasks against an MpayLoginServer, each time
 * waiting on the looper until the answer's done flag is set. Auto-login reuses the guest kept in
 * AccountStorage for this device, and makes a new guest once the server no longer knows it.
 * RestoreInfoTask describes the current account's guest and RestoreSubmitTask restores a guest key
 * id onto the logged-in account. The tests walk through which current-account states end in
 * ERR_LOGOUT or ERR_SERVER.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.netease.mpay.MpayLoginTestSupport.Login;
import com.netease.mpay.MpayLoginTestSupport.Answer;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.restore.RestoreArgs;
import com.netease.mpay.server.response.restore.RestoreInfoResp;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.restore.RestoreInfoTask;
import com.netease.mpay.task.restore.RestoreSubmitTask;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MPAY-TASK-GUEST (the automatic login) and the restore tasks of MPAY-GUEST-RECOVERY. Nothing in
 * the code starts them yet: they run from their constructors as a caller would, against the mpay
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayGuestTasksTest {
    private static final String GAME = "game1";
    private MpayLoginServer server;
    private Activity activity;
    private AccountStorage storage;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        activity = Robolectric.setupActivity(Activity.class);
        // Storage is opened for the same game id the tasks are given, so the test reads what they
        // write.
        storage = new AccountStorage(activity, GAME);
    }

    @After
    public void tearDown() {
        server.stop();
        com.netease.mpay.runtime.SdkContext.getInstance().logout();
    }

    private Login autoLogin() throws Exception {
        return MpayLoginTestSupport.autoLogin(activity, GAME, server.getUrl());
    }

    @Test
    public void autoLoginBringsBackThisDevicesGuestElseANewOne() throws Exception {
        Login first = autoLogin();
        // A second auto-login on the same device returns the same guest uid, and its token becomes
        // the stored current account's token.
        Login again = autoLogin();
        assertEquals(first.response.uid, again.response.uid);
        assertEquals(again.response.token, storage.accountStore().getCurrent(null).token);

        // a key id the server does not know (1314): a new guest, whose key id is kept instead
        server.userCenter.forgetGuests();
        Login fresh = autoLogin();
        assertNotEquals(first.response.uid, fresh.response.uid);
        // The kept key id is overwritten with the new guest's guestUdid, and the new uid becomes
        // the current account.
        assertEquals(fresh.response.guestUdid, storage.getGuestInfo().getKid());
        assertEquals(fresh.response.uid, storage.accountStore().getCurrent(null).uid);
    }

    /**
     * Generic so each caller can bind the answer to RestoreInfoResp; the task fills result or
     * error and then sets done.
     */
    private <T> Answer<T> info() throws Exception {
        Answer<T> answer = new Answer<>();
        new RestoreInfoTask(activity, GAME, server.getUrl(), answer).execute();
        MpayLoginTestSupport.idleUntil(() -> answer.done);
        return answer;
    }

    private Answer<Void> submit(String kid) throws Exception {
        Answer<Void> answer = new Answer<>();
        new RestoreSubmitTask(activity, GAME, server.getUrl(), new RestoreArgs(kid), answer).execute();
        MpayLoginTestSupport.idleUntil(() -> answer.done);
        return answer;
    }

    @Test
    public void restoreInfoAndSubmitForTheSelectedAccount() throws Exception {
        // Before any login there is no current account, so the info task ends with ERR_LOGOUT.
        Answer<RestoreInfoResp> none = info();
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGOUT, none.error);

        String guest = autoLogin().response.uid;
        String kid = storage.getGuestInfo().getKid();
        // With the guest current, the info carries the device's kept key id and the guest's uid.
        Answer<RestoreInfoResp> found = info();
        assertEquals(kid, found.result.kid);
        assertEquals(guest, found.result.guestUid);

        MpayLoginServer.Account neo = server.addAccount("neo@mail.com", "secret1");
        MpayLoginTestSupport.login(activity, new IntentData.CommonData(GAME, "netease", server.getUrl()), "neo@mail.com", "secret1");
        // Once a normal account is current there is no guest to describe, and the task reports
        // that as ERR_SERVER.
        Answer<RestoreInfoResp> noGuest = info();
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, noGuest.error);

        // Submitting the guest's key id while the account is logged in restores that guest to it
        // on the server; an unknown key id comes back as ERR_SERVER.
        Answer<Void> restored = submit(kid);
        assertNull(restored.error);
        assertEquals(neo.uid, server.userCenter.getRestoredTo(kid));
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, submit("kid-unknown").error);

        // A changed server token makes the stored one stale, so the same submit now ends in
        // ERR_LOGOUT.
        neo.token = "other";
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGOUT, submit(kid).error);
    }
}
