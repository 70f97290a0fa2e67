/*
 * Tests the user-info card that ActivityLauncher opens with request code 4 in
 * MpayUserCenterActivity after a plain login, without a session login. loginAndOpenCard sets the
 * account's login type on the server and binds any account other than the owner to the owner. It
 * then logs that account in and builds the card from the recorded intent. The tests check the
 * shown name, the switch-account path to the login page, and when onDialogFinish is called or left
 * uncalled.
 */
package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.MpayOauthHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MPAY-UC-USERINFO: the bound third-party account card, after the game's login, and its switch of account. */
@RunWith(RobolectricTestRunner.class)
public class MpayUserInfoTest {
    private MpayLoginServer server;
    private IntentData.CommonData game;
    private Activity activity;
    private MpayLoginServer.Account owner;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        game = new IntentData.CommonData("uc-game", "netease", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        SdkContext.getInstance().init(activity, game.gameId, null, config);
        owner = server.addAccount("owner@mail.com", "pw");
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    /** The game logs in the stand-in's account (bound to the URS account when it is a third party's), then opens its card. */
    private MpayUserCenterActivity loginAndOpenCard(String name, int loginType, MpayUserCenterTestSupport.RecordingCallback callback) throws Exception {
        // Reuses the owner when the name matches; otherwise it adds a new account with the same
        // password. The owner is never bound to itself.
        MpayLoginServer.Account account = name.equals(owner.name) ? owner : server.addAccount(name, "pw");
        account.loginType = loginType;
        account.boundTo = account == owner ? null : owner;
        String uid = MpayLoginTestSupport.login(activity, game, name, "pw").uid;
        // The card is built straight from the recorded intent, so no other activity may be started
        // on activity between this launch and the next line.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.UserInfoActivity, new ActivityParams(game, uid, callback), null, 4);
        return Robolectric.buildActivity(MpayUserCenterActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void cardShowsTheBoundAccountAndSwitchesAccount() throws Exception {
        MpayUserCenterTestSupport.RecordingCallback callback = new MpayUserCenterTestSupport.RecordingCallback();
        MpayUserCenterActivity host = loginAndOpenCard("player@qq.com", MpayOauthHandler.TYPE_QQ, callback);

        assertEquals("player@qq.com", ((TextView) host.findViewById(R.id.netease_mpay__login_center_username)).getText().toString());
        // For a bound QQ account, the back button is expected to be hidden.
        assertEquals(View.GONE, host.findViewById(R.id.netease_mpay__go_back).getVisibility());

        host.findViewById(R.id.netease_mpay__switch_account).performClick();
        // Switching is expected to start LoginActivity for the same game and to finish the card
        // without calling onDialogFinish.
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLauncher.ActivityTarget.LoginActivity.ordinal(), IntentData.getInt(login, IntentKey.REAL_ACTIVITY_CLASS));
        assertEquals(game.gameId, IntentData.getString(login, IntentKey.GAME_ID));
        assertTrue(host.isFinishing());
        assertEquals(0, callback.finished);
    }

    @Test
    public void cardClosedBySwitchingAccountDoesNotTellTheGameWhenItsHostIsDestroyed() throws Exception {
        MpayUserCenterTestSupport.RecordingCallback callback = new MpayUserCenterTestSupport.RecordingCallback();
        MpayLoginServer.Account player = server.addAccount("player@qq.com", "pw");
        player.loginType = MpayOauthHandler.TYPE_QQ;
        player.boundTo = owner;
        String uid = MpayLoginTestSupport.login(activity, game, "player@qq.com", "pw").uid;
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.UserInfoActivity, new ActivityParams(game, uid, callback), null, 4);
        ActivityController<MpayUserCenterActivity> card = Robolectric.buildActivity(MpayUserCenterActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        card.get().findViewById(R.id.netease_mpay__switch_account).performClick();
        // Destroying the card after a switch must still leave onDialogFinish uncalled, so the
        // count stays at 0.
        card.pause().stop().destroy();
        assertEquals(0, callback.finished);
    }

    @Test
    public void ownAccountClosesWithDefaultResultAndCloseButtonTellsTheGame() throws Exception {
        MpayUserCenterTestSupport.RecordingCallback callback = new MpayUserCenterTestSupport.RecordingCallback();
        // Opening the card for the owner itself, with login type 1, is expected to close at once
        // with result code 1000 and one onDialogFinish.
        MpayUserCenterActivity own = loginAndOpenCard(owner.name, 1, callback);
        assertTrue(own.isFinishing());
        assertEquals(1000, shadowOf(own).getResultCode());
        assertEquals(1, callback.finished);

        // The same callback is reused, so the close button's finish brings the count from 1 to 2.
        MpayUserCenterActivity card = loginAndOpenCard("player@wechat.com", MpayOauthHandler.TYPE_WEIXIN, callback);
        card.findViewById(R.id.netease_mpay__close_window).performClick();
        assertTrue(card.isFinishing());
        assertEquals(2, callback.finished);
    }
}
