/*
 * Opens a single user-center entry in MpayUserCenterActivity through a UserCenterIntent carrying
 * the entry name, a direct flag and a recording callback. Each test checks which page the host
 * starts for a result and what the host reports back. A non-direct entry needs an idle wait before
 * its page starts; the page's result then drives the callback and the realname status cached in
 * AASProxy. setUp logs the account in and resets AASProxy so status from an earlier test cannot
 * leak in.
 */
package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.intent.UserCenterIntent;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** MPAY-UC-LINK: one user-center entry opened on its own, and how it reports back. */
@RunWith(RobolectricTestRunner.class)
public class MpayUserCenterLinkTest {
    private IntentData.CommonData game;

    private MpayLoginServer server;
    private MpayLoginServer.Account account;

    /**
     * Counts closes and keeps the last failure code and realname status. The boxed fields stay
     * null until their callback runs, which the failure tests use as their signal.
     */
    static class RecordingLinkCallback implements UserCenterIntent.Callback {
        int closed;
        Integer failure;
        boolean statusTold;
        Boolean verified;
        Integer age;

        @Override
        public void onClose() {
            closed++;
        }

        @Override
        public void onFailure(int code) {
            failure = code;
        }

        @Override
        public void onRealnameStatus(Boolean verified, Integer age) {
            statusTold = true;
            this.verified = verified;
            this.age = age;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        game = new IntentData.CommonData("uc-link", "netease", server.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(activity, game.gameId, null, config);
        account = server.addAccount("linker@mail.com", "pw");
        MpayLoginTestSupport.login(activity, game, "linker@mail.com", "pw");
        AASProxy.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    /**
     * The fifth UserCenterIntent argument is false in every test here. direct is the only flag
     * that varies.
     */
    private MpayUserCenterActivity open(String entry, boolean direct, RecordingLinkCallback callback) {
        return Robolectric.buildActivity(MpayUserCenterActivity.class, MpayUserCenterTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UserCenterLinkActivity,
                new UserCenterIntent(game, account.uid, entry, direct, false, callback))).setup().get();
    }

    @Test
    public void realnameEntryIsLookedUpOpenedAndReportsTheStatus() throws Exception {
        server.pay.setRealname(account.uid, true, 20);
        RecordingLinkCallback callback = new RecordingLinkCallback();
        MpayUserCenterActivity host = open("urs_realname", false, callback);
        ShadowActivity shadow = shadowOf(host);
        // The page does not start synchronously here, so the test idles until the host has started
        // it for a result.
        MpayLoginTestSupport.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
        // The realname entry is expected to start with request code 7, routed to WebLinksActivity,
        // with the entry name under LINK_NAME.
        assertEquals(7, page.requestCode);
        assertEquals(ActivityLauncher.ActivityTarget.WebLinksActivity.ordinal(), IntentData.getInt(page.intent, IntentKey.REAL_ACTIVITY_CLASS));
        assertEquals("urs_realname", IntentData.getString(page.intent, IntentKey.LINK_NAME));

        // Even a cancelled result makes the host report the realname status set on the server
        // (verified, age 20). The status goes to the callback and to AASProxy before the host
        // finishes.
        shadow.receiveResult(page.intent, Activity.RESULT_CANCELED, new Intent());
        MpayLoginTestSupport.idleUntil(() -> callback.statusTold);
        assertEquals(Boolean.TRUE, callback.verified);
        assertEquals(Integer.valueOf(20), callback.age);
        assertTrue(host.isFinishing());
        assertTrue(AASProxy.getInstance().getRealnameStatus(account.uid).verified);
        assertEquals(20, AASProxy.getInstance().getRealnameStatus(account.uid).age);
    }

    @Test
    public void forumOpensDirectlyAndClosesOnReturn() {
        RecordingLinkCallback callback = new RecordingLinkCallback();
        // Counting server calls before opening lets the last assertion show that a direct forum
        // entry makes no server request.
        int calls = server.userCenter.getCalls().size();
        MpayUserCenterActivity host = open("forum", true, callback);
        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        // Forum uses request code 10. Returning from it calls onClose exactly once and finishes
        // the host.
        assertEquals(10, page.requestCode);
        shadowOf(host).receiveResult(page.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, callback.closed);
        assertTrue(host.isFinishing());
        assertEquals(calls, server.userCenter.getCalls().size());
    }

    @Test
    public void refusedUnknownAndLoggedOutEntriesFail() throws Exception {
        RecordingLinkCallback refused = new RecordingLinkCallback();
        // Opening mail directly is refused during setup itself: the host is already finishing,
        // with failure 5, without any idling.
        assertTrue(open("mail", true, refused).isFinishing());
        assertEquals(Integer.valueOf(5), refused.failure);

        RecordingLinkCallback unknown = new RecordingLinkCallback();
        open("no_such_entry", false, unknown);
        MpayLoginTestSupport.idleUntil(() -> unknown.failure != null);
        assertEquals(Integer.valueOf(3), unknown.failure);

        // Changing the account's token on the server means the token the client got at login no
        // longer matches. The entry then fails with code 1 and no realname status is reported.
        account.token = "expired";
        RecordingLinkCallback expired = new RecordingLinkCallback();
        open("forum", false, expired);
        MpayLoginTestSupport.idleUntil(() -> expired.failure != null);
        assertEquals(Integer.valueOf(1), expired.failure);
        assertNull(expired.verified);
    }
}
