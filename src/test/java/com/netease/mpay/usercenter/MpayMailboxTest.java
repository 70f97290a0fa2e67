/*
 * Opens the user center's mailbox for a logged-in account through its mail entry and checks what
 * the mailbox shows. setUp starts the SDK against a fresh MpayLoginServer and logs an account in.
 * mailEntry then does the session login, opens the user center and returns the intent its mail
 * entry started, which show() can host more than once. The first test lists two server messages,
 * opens one, and reopens the mailbox to find the list kept without new server calls. The second
 * test shows the empty mailbox, then changes the account's token so the same intent ends with a
 * login-expired result.
 */
package com.netease.mpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.usercenter.activity.MpayUserCenterActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MPAY-UC-MAILBOX: the user center's mailbox of the logged-in account: the server's messages, kept
 * for the next visit, one opened on its detail page; the empty mailbox and the expired login.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayMailboxTest {
    private MpayLoginServer server;
    private IntentData.CommonData game;
    private Activity activity;
    private MpayLoginServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        game = new IntentData.CommonData("uc-mail", "netease", server.getUrl());
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkContext.getInstance().init(activity, game.gameId, null, config);
        account = server.addAccount("reader@mail.com", "pw");
        MpayLoginTestSupport.login(activity, game, "reader@mail.com", "pw");
    }

    @After
    public void tearDown() {
        server.stop();
        MpayUserCenterTestSupport.resetSdkContext();
    }

    /**
     * Waits until the page has its close button or is finishing, so a caller gets either a drawn
     * page or one that ended early, as happens with an expired login.
     */
    private static MpayUserCenterActivity show(Intent intent) throws Exception {
        final MpayUserCenterActivity host = Robolectric.buildActivity(MpayUserCenterActivity.class, intent).setup().get();
        MpayLoginTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__title_close) != null || host.isFinishing());
        return host;
    }

    /** The game's session login and user center; the mailbox its mail entry starts. */
    private Intent mailEntry() throws Exception {
        MpayLoginTestSupport.sessionLogin(activity, game, account.uid);
        MpayUserCenterActivity center = MpayUserCenterTestSupport.openUserCenter(activity, game, account.uid,
                new MpayUserCenterTestSupport.RecordingCallback());
        MpayUserCenterTestSupport.clickEntry(center, "mail");
        // The intent is returned without being hosted, so a test can show the same mailbox several
        // times.
        return shadowOf(center).getNextStartedActivityForResult().intent;
    }

    @Test
    public void mailEntryListsTheServersMessagesAndOneOpens() throws Exception {
        server.userCenter.addMessage(account.uid, "Welcome", "Hello there");
        server.userCenter.addMessage(account.uid, "Event", "A new event");
        server.userCenter.setEntries(account.uid, "mail");
        Intent mailbox = mailEntry();
        MpayUserCenterActivity host = show(mailbox);
        ListView list = host.findViewById(R.id.netease_mpay__login_game_message_list);
        // Both messages are listed with Event, the one added second, at position 0, and its new
        // marker is visible because it is still unread.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Event", ((TextView) row.findViewById(R.id.netease_mpay__login_message_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.netease_mpay__login_tool_new).getVisibility());

        list.performItemClick(row, 0, 0);
        // Clicking the row starts the detail page for result, and the test hosts that intent
        // itself to read the title and abstract.
        Activity detail = Robolectric.buildActivity(MpayUserCenterActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Event", ((TextView) detail.findViewById(R.id.netease_mpay__login_message_title)).getText().toString());
        assertEquals("A new event", ((TextView) detail.findViewById(R.id.netease_mpay__login_message_abstract)).getText().toString());

        host.findViewById(R.id.netease_mpay__title_close).performClick();
        assertEquals(IntentResult.CODE_REFRESH, shadowOf(host).getResultCode());
        // This is the server call count before the second visit, and the equality check below
        // proves the reopened mailbox made no request.
        int calls = server.userCenter.getCalls().size();

        // The next visit shows the kept messages without asking the server, the opened one read.
        ListView kept = show(mailbox).findViewById(R.id.netease_mpay__login_game_message_list);
        assertEquals(2, kept.getAdapter().getCount());
        // Row 0, the opened Event, now has its new marker INVISIBLE rather than GONE, while row 1
        // is still unread.
        assertEquals(View.INVISIBLE, kept.getAdapter().getView(0, null, kept).findViewById(R.id.netease_mpay__login_tool_new).getVisibility());
        assertEquals(View.VISIBLE, kept.getAdapter().getView(1, null, kept).findViewById(R.id.netease_mpay__login_tool_new).getVisibility());
        assertEquals(calls, server.userCenter.getCalls().size());
    }

    @Test
    public void noMessagesShowTheEmptyMailboxAndExpiredLoginEndsIt() throws Exception {
        Intent mailbox = mailEntry();
        TextView tips = show(mailbox).findViewById(R.id.netease_mpay__return_tips);
        // With no messages added, the tips view shows the empty-mailbox guide string.
        assertEquals(activity.getString(R.string.netease_mpay__set_empty_mailbox_guide_template), tips.getText().toString());

        // Changing the account's token at the server makes the client's login invalid, so showing
        // the same mailbox intent again ends the page with CODE_LOGIN_EXPIRED.
        account.token = "another-login";
        MpayUserCenterActivity expired = show(mailbox);
        MpayLoginTestSupport.idleUntil(expired::isFinishing);
        assertEquals(IntentResult.CODE_LOGIN_EXPIRED, shadowOf(expired).getResultCode());
    }
}
