package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.server.response.MobileInfo;
import com.netease.mpay.server.response.PrefetchResult;
import com.netease.mpay.server.response.SessionCredentials;
import com.netease.mpay.server.response.SessionLoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.task.AutoLoginTask;
import com.netease.mpay.task.SessionLoginTask;
import com.netease.mpay.task.Tasks;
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
 * MPAY-TASK-SESSION: the session login of a kept account and the user info check it starts. Nothing
 * in the code starts them yet: they run from their constructors as a caller would, against the
 * mpay stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MpaySessionTasksTest {
    private static final String GAME = "game1";
    private MpayLoginServer server;
    private Activity activity;
    private AccountStorage storage;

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
    }

    @After
    public void tearDown() {
        server.stop();
        FeatureFlags.externalLoginChannel = null;
    }

    private Session sessionLogin(String accountKey) throws Exception {
        Session session = new Session();
        new SessionLoginTask(activity, GAME, server.getUrl(), accountKey, new SessionCredentials("game2"),
                "{\"login_channel\":\"weibo\",\"role\":\"r1\"}", true, session).execute();
        MpayLoginTestSupport.idleUntil(() -> session.response != null || session.error != null);
        return session;
    }

    private long userInfoChecks() {
        return Collections.frequency(server.userCenter.getCalls(), "/mpay/uc/user_info_update");
    }

    @Test
    public void sessionLoginOfAKeptAccountThenItsUserInfoIsChecked() throws Exception {
        UserConfig config = storage.configStore().getUserConfig();
        config.userInfoRefreshSeconds = 60;
        storage.configStore().saveUserConfig(config);
        MpayLoginServer.Account neo = server.addAccount("neo", "secret1");
        AccountInfo info = new AccountInfo();
        info.uid = neo.uid;
        info.token = server.loginToken(neo);
        info.loginChannel = "qq";
        storage.accountStore().save(info, null, true);

        Session session = sessionLogin(neo.uid);
        assertEquals(storage.getDeviceStore().load().devId, session.userId);
        assertEquals(neo.uid, session.response.uid);
        assertEquals("qq", session.response.loginChannel);
        assertEquals("qq|{\"role\":\"r1\"}", server.userCenter.getSessionLogins().get(0));
        AccountInfo stored = storage.accountStore().getAccount(neo.uid);
        assertTrue(stored.verified && stored.authorized);
        // the user info check the session login starts: its time kept, not asked again before 60
        MpayLoginTestSupport.idleUntil(() -> storage.accountStore().getAccount(neo.uid).lastCheckTime > 60);
        assertEquals(1, userInfoChecks());

        // a channel the library does not know goes as the external channel when that is set
        stored = storage.accountStore().getAccount(neo.uid);
        stored.loginChannel = "other";
        storage.accountStore().save(stored, null, true);
        FeatureFlags.externalLoginChannel = "external_netease";
        assertEquals("external_netease", sessionLogin(neo.uid).response.loginChannel);
        Thread.sleep(200);
        MpayLoginTestSupport.idleUntil(() -> true);
        assertEquals(1, userInfoChecks());

        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, sessionLogin("nobody").error);
    }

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
        new UserInfoTask2(activity, GAME, server.getUrl(), cached, 40, 20, prefetch).execute();
        MpayLoginTestSupport.idleUntil(() -> prefetch.result != null || prefetch.error != null);
        return prefetch.result;
    }

    @Test
    public void userInfoOfThisDevicesLoginFetchedAheadWithItsPictures() throws Exception {
        LoginResponse2[] guest = new LoginResponse2[1];
        new AutoLoginTask(activity, GAME, server.getUrl(), new Tasks.TaskCallback() {
            @Override
            public void onVerifySuccess(String devId, LoginResponse2 response) {
                guest[0] = response;
            }

            @Override
            public void onLoginFailure(TaskCallback.TaskErrorCode code, String message) {
            }
        }).execute();
        MpayLoginTestSupport.idleUntil(() -> guest[0] != null);

        PrefetchResult fetched = prefetch(null);
        assertEquals(guest[0].uid, fetched.info.id);
        assertEquals(40, fetched.avatar.getWidth());
        assertEquals(20, fetched.icon.getHeight());

        // a cached info is not fetched again; its hidden icon is not loaded
        MpayLoginServer.Account neo = server.addAccount("neo", "secret1");
        MobileInfo cached = new MobileInfo();
        cached.id = neo.uid;
        cached.iconHidden = true;
        cached.iconUrl = fetched.info.iconUrl;
        int prefetches = Collections.frequency(server.userCenter.getCalls(), "/mpay/uc/prefetch");
        PrefetchResult kept = prefetch(cached);
        assertEquals(prefetches, Collections.frequency(server.userCenter.getCalls(), "/mpay/uc/prefetch"));
        assertEquals(neo.uid, kept.info.id);
        assertEquals(40, kept.avatar.getHeight());
        assertNull(kept.icon);
    }
}
