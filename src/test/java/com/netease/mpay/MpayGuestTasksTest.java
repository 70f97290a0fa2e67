package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.netease.mpay.MpayLoginTestSupport.Login;
import com.netease.mpay.MpayLoginTestSupport.Answer;
import com.netease.mpay.login.restore.RestoreArgs;
import com.netease.mpay.server.response.restore.RestoreInfoResp;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.AutoLoginTask;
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
        storage = new AccountStorage(activity, GAME);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Login autoLogin() throws Exception {
        Login login = new Login();
        new AutoLoginTask(activity, GAME, server.getUrl(), login).execute();
        MpayLoginTestSupport.idleUntil(login::done);
        return login;
    }

    private void keep(MpayLoginServer.Account account, String password) {
        AccountInfo info = new AccountInfo();
        info.uid = account.uid;
        info.token = server.loginToken(account);
        info.userName = account.name;
        info.account = account.name;
        info.password = password;
        storage.accountStore().save(info, null, true);
    }

    @Test
    public void autoLoginTakesTheKeptGuestElseANewOne() throws Exception {
        MpayLoginServer.Account guest = server.userCenter.addGuest("kid-1");
        storage.saveGuestInfo(new AccountStorage.GuestInfo("kid-1", null));
        Login kept = autoLogin();
        assertEquals(guest.uid, kept.response.uid);
        assertEquals(guest.token, storage.accountStore().getCurrent(null).token);

        // a key id the server does not know (1314): a new guest, and the key id is forgotten
        storage.saveGuestInfo(new AccountStorage.GuestInfo("kid-gone", null));
        Login fresh = autoLogin();
        assertNotNull(fresh.response.uid);
        assertNotEquals(guest.uid, fresh.response.uid);
        assertNull(storage.getGuestInfo().getKid());
        assertEquals(fresh.response.uid, storage.accountStore().getCurrent(null).uid);
    }

    @Test
    public void autoLoginOfAKeptAccountWithItsPassword() throws Exception {
        MpayLoginServer.Account neo = server.addAccount("neo", "secret1");
        keep(neo, "secret1");
        storage.saveGuestInfo(new AccountStorage.GuestInfo("kid-1", null));
        Login login = autoLogin();
        assertEquals(neo.uid, login.response.uid);
        assertNull(storage.accountStore().getAccount(neo.uid).password);

        // the kept token no longer valid: the failure stands, no guest is made
        keep(neo, "secret1");
        neo.token = "other";
        Login expired = autoLogin();
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGOUT, expired.error);
        assertEquals("secret1", storage.accountStore().getAccount(neo.uid).password);
    }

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
        Answer<RestoreInfoResp> none = info();
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGOUT, none.error);

        MpayLoginServer.Account guest = server.userCenter.addGuest("kid-1");
        keep(guest, null);
        Answer<RestoreInfoResp> found = info();
        assertEquals("kid-1", found.result.kid);
        assertEquals(guest.uid, found.result.guestUid);

        MpayLoginServer.Account neo = server.addAccount("neo", "secret1");
        keep(neo, null);
        Answer<RestoreInfoResp> noGuest = info();
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, noGuest.error);

        Answer<Void> restored = submit("kid-1");
        assertNull(restored.error);
        assertEquals(neo.uid, server.userCenter.getRestoredTo("kid-1"));
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, submit("kid-unknown").error);

        neo.token = "other";
        assertEquals(TaskCallback.TaskErrorCode.ERR_LOGOUT, submit("kid-1").error);
    }
}
