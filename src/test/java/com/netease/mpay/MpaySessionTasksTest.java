/*
 * Checks AppContext.sessionLogin and the UserInfoTask2 prefetch against an in-process
 * MpayLoginServer. Session and Prefetch each record one callback outcome, and the helpers wait
 * until either a response or an error field is filled, so a test reads whichever arrived. The
 * session test first logs in by password, so the account is stored unverified. It then
 * session-logs-in and checks the user id, the server's session-login record, the stored verified
 * and authorized flags, the user config, and PayContext's checkstand choice. tearDown clears
 * FeatureFlags.externalLoginChannel, logs SdkContext out and resets the PayContext singleton,
 * since the tests change all three.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.MobileInfo;
import com.netease.mpay.server.response.PrefetchResult;
import com.netease.mpay.server.response.SessionLoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.SessionLoginTask;
import com.netease.mpay.task.UserInfoTask2;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * MPAY-TASK-SESSION: the game's session login after its login (AppContext.sessionLogin) and the
 * user info check it starts; the user info prefetch, run from its constructor (nothing starts it),
 * against the mpay stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MpaySessionTasksTest {
    private static final String GAME = "game1";
    private MpayLoginServer server;
    private Activity activity;
    private AccountStorage storage;
    private IntentData.CommonData game;

    /**
     * Records the last session-login outcome; on failure only the error code is kept, and the
     * description is dropped.
     */
    static class Session implements SessionLoginTask.SessionLoginCallback {
        String userId;
        AccountInfo account;
        SessionLoginResponse response;
        TaskCallback.TaskErrorCode error;

        @Override
        public void onSuccess(String userId, AccountInfo account, SessionLoginResponse response) {
            this.userId = userId;
            this.account = account;
            this.response = response;
        }

        @Override
        public void onFailure(TaskCallback.TaskErrorCode errorCode, String description) {
            this.error = errorCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        activity = Robolectric.setupActivity(Activity.class);
        storage = new AccountStorage(activity, GAME);
        game = new IntentData.CommonData(GAME, "netease", server.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        FeatureFlags.externalLoginChannel = null;
        SdkContext.getInstance().logout();
        MpayLoginTestSupport.resetInstance(PayContext.class);
    }

    /** The game's session login (AppContext.sessionLogin) with its login params. */
    private Session sessionLogin(String uid) throws Exception {
        Session session = new Session();
        // The params JSON holds a login_channel and a role. The record checked below shows only
        // the role reaching the server, with the channel sent on its own.
        AppContext.getInstance().sessionLogin(activity, game, uid, "{\"login_channel\":\"weibo\",\"role\":\"r1\"}", true, session);
        // Returns on either outcome, so a failing login yields a Session with error set and
        // response null.
        MpayLoginTestSupport.idleUntil(() -> session.response != null || session.error != null);
        return session;
    }

    private long userInfoChecks() {
        // Counts every user_info_update request in the user-center call log, repeats included.
        return Collections.frequency(server.userCenter.getCalls(), "/mpay/uc/user_info_update");
    }

    @Test
    public void sessionLoginVerifiesTheAccountKeepsTheGamesSettingsThenItsUserInfoIsChecked() throws Exception {
        // Pay type 3 is set on the server before any login, so the session login hands it back
        // with the game's settings.
        server.userCenter.setPayType(GAME, 3);
        MpayLoginServer.Account neo = server.addAccount("neo@mail.com", "secret1");
        User user = MpayLoginTestSupport.login(activity, game, "neo@mail.com", "secret1");
        // A plain password login stores the account unverified; the session login below is what
        // sets verified.
        assertFalse(storage.accountStore().getAccount(neo.uid).verified);

        // the account's channel (none for the server's own accounts) goes as the external one when that is set
        FeatureFlags.externalLoginChannel = "external_netease";
        Session session = sessionLogin(user.uid);
        // The user id reported is the device id from the device store, not the account's uid.
        assertEquals(storage.getDeviceStore().load().devId, session.userId);
        assertEquals(neo.uid, session.response.uid);
        // Each record has the form "channel|params". The channel is the flag's value, and
        // login_channel has been removed from the params.
        assertEquals("external_netease|{\"role\":\"r1\"}", server.userCenter.getSessionLogins().get(0));
        AccountInfo stored = storage.accountStore().getAccount(neo.uid);
        assertTrue(stored.verified && stored.authorized);
        // the game's settings the server gave: its forum, and the pay type that picks checkstand 3
        UserConfig config = storage.configStore().getUserConfig();
        assertEquals(server.getUrl() + "/mpay/oauth/web/forum?app_id=" + GAME, config.forumUrl);
        assertTrue(config.guestRecoveryEnabled);
        // PayContext is initialised only after the session login, so its checkstand choice comes
        // from the config stored above.
        PayContext.getInstance().init(activity, GAME, null, null);
        assertEquals(ActivityLauncher.ActivityTarget.SelectPayChannel3Activity, PayContext.getSelectPayChannelActivityType());

        // the user info check the session login starts: its time kept, not asked again before 60 s
        MpayLoginTestSupport.idleUntil(() -> storage.accountStore().getAccount(neo.uid).lastCheckTime > 60);
        // Exactly one check was made by the first session login.
        assertEquals(1, userInfoChecks());
        server.userCenter.setPayType(GAME, 2);
        // Changing the server's pay type to 2 and logging in again makes the checkstand follow, so
        // each session login refreshes the stored pay type.
        assertEquals(neo.uid, sessionLogin(user.uid).response.uid);
        assertEquals(ActivityLauncher.ActivityTarget.SelectPayChannel2Activity, PayContext.getSelectPayChannelActivityType());
        // The sleep and idle give any second user-info check time to run; the count staying at 1
        // shows it was skipped.
        Thread.sleep(200);
        MpayLoginTestSupport.idleUntil(() -> true);
        assertEquals(1, userInfoChecks());

        // An unknown uid fails as ERR_SERVER instead of hanging, because the helper also returns
        // on an error.
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, sessionLogin("nobody").error);
    }

    /**
     * Records one prefetch outcome; as in Session, the error message is not kept.
     */
    static class Prefetch implements TaskCallback<PrefetchResult> {
        PrefetchResult result;
        TaskErrorCode error;

        @Override
        public void onSuccess(PrefetchResult result) {
            this.result = result;
        }

        @Override
        public void onError(TaskErrorCode code, String message) {
            this.error = code;
        }
    }

    private PrefetchResult prefetch(MobileInfo cached) throws Exception {
        Prefetch prefetch = new Prefetch();
        // The two numbers come back as the avatar's width (40) and the icon's height (20) in the
        // assertions.
        new UserInfoTask2(activity, GAME, server.getUrl(), cached, 40, 20, prefetch).execute();
        MpayLoginTestSupport.idleUntil(() -> prefetch.result != null || prefetch.error != null);
        return prefetch.result;
    }

    @Test
    public void userInfoOfThisDevicesLoginFetchedAheadWithItsPictures() throws Exception {
        // A guest auto-login gives this device a login whose user info can be fetched.
        LoginResponse2 guest = MpayLoginTestSupport.autoLogin(activity, GAME, server.getUrl()).response;

        // With no cached info, the task fetches the info from the server.
        PrefetchResult fetched = prefetch(null);
        assertEquals(guest.uid, fetched.info.id);
        assertEquals(40, fetched.avatar.getWidth());
        assertEquals(20, fetched.icon.getHeight());

        // a cached info is not fetched again; its hidden icon is not loaded
        MpayLoginServer.Account neo = server.addAccount("neo", "secret1");
        MobileInfo cached = new MobileInfo();
        cached.id = neo.uid;
        cached.iconHidden = true;
        cached.iconUrl = fetched.info.iconUrl;
        // The prefetch call count is taken before the task, so equality afterwards shows the
        // cached info caused no new request.
        int prefetches = Collections.frequency(server.userCenter.getCalls(), "/mpay/uc/prefetch");
        PrefetchResult kept = prefetch(cached);
        assertEquals(prefetches, Collections.frequency(server.userCenter.getCalls(), "/mpay/uc/prefetch"));
        assertEquals(neo.uid, kept.info.id);
        assertEquals(40, kept.avatar.getHeight());
        // A hidden icon is not loaded, while the avatar still is, at the requested size.
        assertNull(kept.icon);
    }
}
