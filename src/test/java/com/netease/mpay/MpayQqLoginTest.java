/*
 * Hosts the QQ login page in MpayLoginActivity through an intent carrying AuthCallbackIntentData,
 * after each test's setUp has pointed the oauth support at the test server and added third-party
 * config entry 10 → "1101". Setting up the activity makes the page start an activity for result.
 * The tests answer it with receiveResult, which drives the token exchange with the server and, on
 * success, fills RecordingCallback and sets the activity result. With QQ absent, the started
 * intent carries the QR-login action. With the QQ package registered in Robolectric's package
 * manager, the intent targets that package instead.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.ThirdPartyAuthority;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** MPAY-LOGIN-QQ: QQ login (QR fallback without QQ), the token exchanged by QqLoginTask. */
@RunWith(RobolectricTestRunner.class)
public class MpayQqLoginTest {
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        // The config entry is put in before start() builds the activity, so the page sees it when
        // it launches.
        MpayOauthTestSupport.init(server.getUrl()).thirdPartyConfig.put(10, "1101");
        callback = new MpayLoginFrameTest.RecordingCallback();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the oauth support's shared state so the next test starts with its own config.
        MpayOauthTestSupport.reset();
    }

    /**
     * setup() runs the activity through its start-up, and that is when the page launches QQ; this
     * is why each test can read getNextStartedActivityForResult right after this call.
     */
    private Activity start() {
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        return Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.QqLoginActivity, new AuthCallbackIntentData(game, callback, null, false))).setup().get();
    }

    /**
     * Builds the result intent as QQ would return it: a "key_response" extra holding JSON with
     * openid and access_token.
     */
    private static Intent qqAnswer(String openId, String accessToken) throws Exception {
        return new Intent().putExtra("key_response", new JSONObject().put("openid", openId).put("access_token", accessToken).toString());
    }

    @Test
    public void qrLoginWithoutQqEndsInTheGamesCallback() throws Exception {
        Activity host = start();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_QR_LOGIN, started.intent.getAction());
        // receiveResult below reuses started.intent, so Robolectric routes each answer back to
        // this same request code.
        assertEquals(11101, started.requestCode);

        // QQ's page answers with a token the service did not issue: the server refuses, a retry is offered
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, qqAnswer("OPEN1", "forged"));
        // The test waits on the server's call count rather than on the callback, because a refused
        // exchange never reaches the callback.
        MpayLoginTestSupport.idleUntil(() -> server.oauth.getCalls().size() == 1);
        // The host stays open after the refusal, which is where the retry is offered.
        assertFalse(host.isFinishing());

        // ThirdPartyAuthority.accessToken("qq", "OPEN1") gives a token the server accepts for that
        // openid; it arrives as a second answer to the same request.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, qqAnswer("OPEN1", ThirdPartyAuthority.accessToken("qq", "OPEN1")));
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        // server.oauth.account("qq", "OPEN1") is the server's account for that openid, so uid and
        // token must match what the game received.
        assertEquals(server.oauth.account("qq", "OPEN1").uid, callback.user.uid);
        assertEquals(server.oauth.account("qq", "OPEN1").token, callback.user.token);
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void cancelInQqClosesTheLogin() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        // Registering the package makes the page start QQ itself instead of the QR fallback.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        Activity host = start();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, started.intent.getPackage());

        // A cancel with null data needs no server round trip, so the assertions follow at once
        // without idleUntil.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_CANCEL, shadowOf(host).getResultCode());
        // The callback's finish count must be exactly one.
        assertEquals(1, callback.finished);
    }
}
