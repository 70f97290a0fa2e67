package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MPAY-UC-USERINFO: the third-party account card and its switch of account. */
@RunWith(RobolectricTestRunner.class)
public class MpayUserInfoTest {
    private static final IntentData.CommonData GAME = new IntentData.CommonData("uc-game", "netease", null);

    private static void store(String uid, int loginType, String bindUid) {
        AccountInfo account = new AccountInfo();
        account.uid = uid;
        account.token = "t-" + uid;
        account.loginType = loginType;
        account.userName = "player " + uid;
        account.nickname = "nick " + uid;
        account.isThirdParty = loginType > 3;
        account.isBound = bindUid != null;
        account.bindUid = bindUid;
        new AccountStorage(RuntimeEnvironment.getApplication(), GAME.gameId).accountStore().save(account, null, true);
    }

    @Test
    public void cardShowsTheBoundAccountAndSwitchesAccount() {
        store("3001", 9, "1001");
        MpayUserCenterTestSupport.RecordingCallback callback = new MpayUserCenterTestSupport.RecordingCallback();
        MpayUserCenterActivity host = Robolectric.buildActivity(MpayUserCenterActivity.class, MpayUserCenterTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UserInfoActivity, new ActivityParams(GAME, "3001", callback))).setup().get();

        assertEquals("player 3001", ((TextView) host.findViewById(R.id.netease_mpay__login_center_username)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.netease_mpay__go_back).getVisibility());

        host.findViewById(R.id.netease_mpay__switch_account).performClick();
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLauncher.ActivityTarget.LoginActivity.ordinal(), IntentData.getInt(login, IntentKey.REAL_ACTIVITY_CLASS));
        assertEquals(GAME.gameId, IntentData.getString(login, IntentKey.GAME_ID));
        assertTrue(host.isFinishing());
        assertEquals(0, callback.finished);
    }

    @Test
    public void ownAccountClosesWithDefaultResultAndCloseButtonTellsTheGame() {
        store("3002", 1, null);
        store("3003", 9, "1001");
        MpayUserCenterTestSupport.RecordingCallback callback = new MpayUserCenterTestSupport.RecordingCallback();
        MpayUserCenterActivity own = Robolectric.buildActivity(MpayUserCenterActivity.class, MpayUserCenterTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UserInfoActivity, new ActivityParams(GAME, "3002", callback))).setup().get();
        assertTrue(own.isFinishing());
        assertEquals(1000, shadowOf(own).getResultCode());
        assertEquals(1, callback.finished);

        MpayUserCenterActivity card = Robolectric.buildActivity(MpayUserCenterActivity.class, MpayUserCenterTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UserInfoActivity, new ActivityParams(GAME, "3003", callback))).setup().get();
        card.findViewById(R.id.netease_mpay__close_window).performClick();
        assertTrue(card.isFinishing());
        assertEquals(2, callback.finished);
    }
}
