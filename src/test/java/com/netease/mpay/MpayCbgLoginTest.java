/*
 * Checks that picking a stored account on the CbgLoginActivity page finishes the host with a
 * ticket. The account is logged in first so it is listed from storage, and the page's row is found
 * by its uid view tag.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.TokenResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MPAY-OUTAUTH-CBG: the chosen stored account is turned into a ticket by CbgUserInfoTask. */
@RunWith(RobolectricTestRunner.class)
public class MpayCbgLoginTest {
    private MpayLoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().logout();
        server.stop();
    }

    @Test
    public void chosenAccountEndsWithItsTicket() throws Exception {
        MpayLoginServer.Account account = server.addAccount("neo@mail.com", "pw");
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        MpayLoginTestSupport.login(Robolectric.setupActivity(Activity.class), game, account.name, "pw");
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.CbgLoginActivity, new AuthCallbackIntentData(game, null, null, false))).setup().get();
        // Rows carry their account's uid as the view tag, so this click picks exactly the account
        // logged in above.
        host.findViewById(android.R.id.content).findViewWithTag(account.uid).performClick();
        MpayLoginTestSupport.idleUntil(host::isFinishing);
        assertEquals(TokenResult.CODE_TOKEN, shadowOf(host).getResultCode());
        // For uid u and token t the expected ticket is "cbg-" followed by the hex of the String
        // hashCode of "u:t", so a changed token gives a different ticket.
        assertEquals("cbg-" + Integer.toHexString((account.uid + ":" + account.token).hashCode()),
                shadowOf(host).getResultIntent().getStringExtra("ticket"));
    }
}
