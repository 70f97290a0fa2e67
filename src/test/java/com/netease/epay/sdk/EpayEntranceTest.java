/*
 * Tests CommonEntranceActivity, the page a routed business starts: it runs its controller's
 * pre-check action and reports through the route's callback, fails when the action cannot be used,
 * and closes when its business has already ended.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.WalletTestSupport;
import com.netease.epay.sdk.wallet.AccountFlows;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpayEntranceTest {
    private WalletTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    /**
     * Builds and runs the entrance page from a started intent, as the system would.
     */
    private CommonEntranceActivity enter(Intent intent) {
        return Robolectric.buildActivity(CommonEntranceActivity.class, intent).setup().get();
    }

    @Test
    public void entranceRunsThePreCheckActionForItsController() throws Exception {
        ControllerRouter.route("verifyPwd", s.game, new JSONObject().put("uuid", "biz-1"), s.results::add);
        CommonEntranceActivity page = enter(shadowOf(s.game).getNextStartedActivity());
        // The uuid given to the route comes back as the page's bizId.
        assertEquals("biz-1", page.bizId());
        AccountFlows.pwd(page, "验证支付密码", "123456");
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        // The password check ends with 000000, reported with the entrance page as its activity.
        assertSame(page, s.results.get(0).activity);
    }

    @Test
    public void entranceFailsWithoutUsableActionAndClosesWithoutController() throws Exception {
        ControllerRouter.route("verifyPwd", s.game, new JSONObject(), s.results::add);
        Intent entrance = shadowOf(s.game).getNextStartedActivity();
        // A second entrance for the same business, naming a pre-check action class that does not
        // exist.
        CommonEntranceActivity.start(s.game, "verifyPwd", "no.such.PreCheckAction", "biz-1");
        CommonEntranceActivity page = enter(shadowOf(s.game).getNextStartedActivity());
        // That entrance fails the business with FC0302 and closes.
        assertEquals("FC0302", s.results.get(0).code);
        assertTrue(page.isFinishing());

        // the business is over: its own entrance page, opened now, closes and tells nobody
        page = enter(entrance);
        assertTrue(page.isFinishing());
        // Still one result: the late page reports nothing.
        assertEquals(1, s.results.size());
    }
}
