/*
 * Drives the MAuth target of MpayLoginActivity under Robolectric. setUp points the SDK config at a
 * local server and builds the host from hostIntent with an AuthCallbackIntentData that carries the
 * recording callback. The MAuth app's reply is played by creating MAuthEntryActivity with res_code
 * and auth_code extras. The code exchange runs on a background task, so the success test polls
 * with idleUntil. The watchdog tests send focus changes through the ActivityController and move
 * the main looper's clock with idleFor to bound when the host gives up.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mostone.open.sdk.MAuthApi;
import com.mostone.open.sdk.MAuthEntryActivity;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.ThirdPartyAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** MPAY-LOGIN-MAUTH: the MAuth app's auth code exchanged by MAuthLoginTask; the focus-return watchdog. */
@RunWith(RobolectricTestRunner.class)
public class MpayMAuthLoginTest {
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;
    private ActivityController<MpayLoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayOauthTestSupport.init(server.getUrl());
        callback = new MpayLoginFrameTest.RecordingCallback();
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        // The controller is kept rather than only the activity so tests can send
        // windowFocusChanged to the host.
        controller = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.MAuthLoginActivity, new AuthCallbackIntentData(game, callback, null, false))).setup();
    }

    @After
    public void tearDown() {
        server.stop();
        MpayOauthTestSupport.reset();
    }

    private void mauthAnswers(int resCode, String authCode) {
        // The entry activity is only created, not resumed; its res_code and auth_code extras are
        // the reply the host reacts to.
        Robolectric.buildActivity(MAuthEntryActivity.class, new Intent().putExtra("res_code", resCode).putExtra("auth_code", authCode)).create();
    }

    @Test
    public void authCodeIsExchangedForTheLogin() throws Exception {
        Activity host = controller.get();
        // Setting up the host is enough for it to start the MAuth app with ACTION_AUTH.
        assertEquals(MAuthApi.ACTION_AUTH, shadowOf(host).getNextStartedActivity().getAction());

        // A reply code of 0 with a code the server's oauth knows for the "mauth" account "M7"; the
        // user handed over must carry that account's token.
        mauthAnswers(0, ThirdPartyAuthority.authCode("mauth", "M7"));
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(server.oauth.account("mauth", "M7").token, callback.user.token);
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void returningWithoutAnAnswerCancels() {
        Activity host = controller.get();
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // After focus returns, the host is still open at 1000 ms but finishing by 1600 ms, so the
        // cancel falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(host.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_CANCEL, shadowOf(host).getResultCode());
    }

    @Test
    public void focusLostAgainBeforeTheCheckStillCancelsOnReturn() {
        Activity host = controller.get();
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // Losing focus again right after the return does not stop the watchdog; after the next
        // return and 1600 ms the host still cancels.
        controller.windowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_CANCEL, shadowOf(host).getResultCode());
    }

    @Test
    public void cancelInTheAppClosesTheLogin() {
        // A reply code of -2 with no auth code cancels; the result is asserted right after create,
        // with no looper idling.
        mauthAnswers(-2, null);
        assertTrue(controller.get().isFinishing());
        assertEquals(IntentResult.CODE_CANCEL, shadowOf(controller.get()).getResultCode());
    }
}
