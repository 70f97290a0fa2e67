/*
 * Tests the DoulinkAuthActivity page hosted by MpayLoginActivity. With support switched on,
 * choosing a stored account authorizes it on the server and reports success carrying the state
 * string. Without support, the page finishes at once and still reports success. Every callback
 * call is appended to heard, so the tests can also show that nothing is reported twice.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.mpay.intent.DoulinkIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.RefreshResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MPAY-OUTAUTH-DOULINK: the chosen stored account authorizes the Douyin session. */
@RunWith(RobolectricTestRunner.class)
public class MpayDoulinkAuthTest {
    private MpayLoginServer server;
    /**
     * Records each callback as text in arrival order; a second report would appear as a second
     * entry.
     */
    private final List<String> heard = new ArrayList<>();
    private final DoulinkIntentData.Callback callback = new DoulinkIntentData.Callback() {
        @Override
        public void onSuccess(String resultData) {
            heard.add("success " + resultData);
        }

        @Override
        public void onFailure(int code, String message) {
            heard.add("failure " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
    }

    @After
    public void tearDown() {
        // The support flag is a static setting, so it is reset here to keep it from carrying into
        // other tests.
        SdkEnv.setDoulinkSupported(false);
        SdkContext.getInstance().logout();
        server.stop();
    }

    private Activity start() {
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        return Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.DoulinkAuthActivity, new DoulinkIntentData(game, callback, "state-7"))).setup().get();
    }

    @Test
    public void chosenAccountAuthorizesTheDouyinSession() throws Exception {
        SdkEnv.setDoulinkSupported(true);
        MpayLoginServer.Account account = server.addAccount("neo@mail.com", "pw");
        MpayLoginTestSupport.login(Robolectric.setupActivity(Activity.class), new IntentData.CommonData("game1", "netease", server.getUrl()),
                account.name, "pw");
        Activity host = start();
        host.findViewById(android.R.id.content).findViewWithTag(account.uid).performClick();
        MpayLoginTestSupport.idleUntil(host::isFinishing);
        // The server records exactly one authorization, for the chosen uid.
        assertEquals(Collections.singletonList(account.uid), server.douyinAuthorized());
        assertEquals(Collections.singletonList("success state-7"), heard);
        // The expected code is whatever a default RefreshResult carries, so the test follows that
        // class rather than a fixed number.
        assertEquals(new RefreshResult().code, shadowOf(host).getResultCode());
    }

    @Test
    public void withoutDoulinkSupportThePageClosesAtOnce() throws Exception {
        Activity host = start();
        MpayLoginTestSupport.idleUntil(host::isFinishing);
        assertEquals(Collections.singletonList("success state-7"), heard);
        // With support off, the server records no authorization.
        assertTrue(server.douyinAuthorized().isEmpty());
    }

    @Test
    public void backAfterThePageClosedIsNotReportedAgain() throws Exception {
        Activity host = start();
        MpayLoginTestSupport.idleUntil(host::isFinishing);
        // Pressing back once the page is already finishing fires no second callback, so heard
        // still holds one entry.
        host.onBackPressed();
        assertEquals(Collections.singletonList("success state-7"), heard);
    }
}
