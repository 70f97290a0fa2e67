package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentKey;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.LoginExpiredResult;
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

/** MPAY-UC-MAILBOX: the game's messages, kept ones first else the server's, their detail page, the expired login. */
@RunWith(RobolectricTestRunner.class)
public class MpayMailboxTest {
    private static final IntentData.CommonData GAME = new IntentData.CommonData("uc-mail", "netease", null);

    private MpayLoginServer server;
    private MpayLoginServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        SdkContext.getInstance().init(Robolectric.buildActivity(Activity.class).get(), GAME.gameId, null, config);
        account = server.addAccount("reader", "pw");
        MpayUserCenterTestSupport.storeLoggedIn(GAME.gameId, account);
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    private MpayUserCenterActivity open() throws Exception {
        final MpayUserCenterActivity host = Robolectric.buildActivity(MpayUserCenterActivity.class, MpayUserCenterTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UserMessageCenter2Activity, new ActivityParams(GAME, account.uid, null))).setup().get();
        MpayLoginTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__title_close) != null);
        return host;
    }

    @Test
    public void serverMessagesAreShownKeptAndOpened() throws Exception {
        server.userCenter.addMessage(account.uid, "Welcome", "Hello there");
        String newest = server.userCenter.addMessage(account.uid, "Event", "A new event");
        MpayUserCenterActivity host = open();
        ListView list = host.findViewById(R.id.netease_mpay__login_game_message_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Event", ((TextView) row.findViewById(R.id.netease_mpay__login_message_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.netease_mpay__login_tool_new).getVisibility());

        list.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult detail = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.UserMessageDetailActivity.ordinal(), IntentData.getInt(detail.intent, IntentKey.REAL_ACTIVITY_CLASS));
        assertEquals(newest, IntentData.getString(detail.intent, IntentKey.MESSAGE_ID));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.netease_mpay__login_tool_new).getVisibility());

        host.findViewById(R.id.netease_mpay__title_close).performClick();
        assertEquals(IntentResult.CODE_REFRESH, shadowOf(host).getResultCode());
        int calls = server.userCenter.getCalls().size();

        // The next visit shows the kept messages without asking the server.
        MpayUserCenterActivity again = open();
        ListView keptList = again.findViewById(R.id.netease_mpay__login_game_message_list);
        assertEquals(2, keptList.getAdapter().getCount());
        assertEquals(calls, server.userCenter.getCalls().size());

        // The detail page found the login expired: the mailbox hands that on and closes.
        keptList.performItemClick(keptList.getAdapter().getView(1, null, keptList), 1, 1);
        ShadowActivity.IntentForResult second = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).receiveResult(second.intent, IntentResult.CODE_LOGIN_EXPIRED, new Intent().putExtras(new LoginExpiredResult().toBundle()));
        assertTrue(again.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN_EXPIRED, shadowOf(again).getResultCode());
    }

    @Test
    public void noMessagesShowTheEmptyMailboxAndExpiredLoginEndsIt() throws Exception {
        MpayUserCenterActivity host = open();
        TextView tips = host.findViewById(R.id.netease_mpay__return_tips);
        assertEquals(host.getString(R.string.netease_mpay__set_empty_mailbox_guide_template), tips.getText().toString());

        account.token = "another-login";
        final MpayUserCenterActivity expired = Robolectric.buildActivity(MpayUserCenterActivity.class, MpayUserCenterTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.UserMessageCenter2Activity, new ActivityParams(GAME, account.uid, null))).setup().get();
        MpayLoginTestSupport.idleUntil(expired::isFinishing);
        assertEquals(IntentResult.CODE_LOGIN_EXPIRED, shadowOf(expired).getResultCode());
    }
}
