/*
 * Runs the pay-type-3 checkstand under Robolectric against the pay server that each test's support
 * object starts. Every test creates an order on that server and starts the pay. It then waits for
 * the checkstand panel to become visible before clicking channel rows, found by their channel-id
 * tag, and the pay button. setUp builds a fresh support for each test, and tearDown stops its
 * server and resets statics, so no order or screen carries over between tests.
 */
package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MpayPayCheckstand3Test {
    private MpayPayTestSupport support;

    @Before
    public void setUp() throws Exception {
        // The argument 3 is the pay type; the first test checks that it routes the pay to
        // SelectPayChannel3Activity.
        support = new MpayPayTestSupport(3);
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    /** Pay type 3 opens checkstand 3: the selected channel's pay button runs its page; unpaid, the channel is dropped. */
    @Test
    public void payTypeThreeCheckstandPaysThroughTheSelectedChannel() throws Exception {
        // The order lists two channels, so once alipay is dropped one row, weixinpayqr, is left to
        // check.
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Crystal pack", "12", "alipay", "weixinpayqr");
        Intent intent = support.startPay(support.params(order, null, false));
        final MpayPayActivity host = MpayPayTestSupport.host(intent);
        assertEquals(ActivityLauncher.ActivityTarget.SelectPayChannel3Activity, IntentData.getActivityTarget(host.getIntent()));
        // The checkstand loads the order before it shows, so its views are waited for rather than
        // read right after the start.
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_checkstand3) != null
                && host.findViewById(R.id.netease_mpay__pay_checkstand3).getVisibility() == View.VISIBLE);
        assertEquals("Crystal pack", ((TextView) host.findViewById(R.id.netease_mpay__product_name)).getText().toString());
        assertEquals("¥12", ((TextView) host.findViewById(R.id.netease_mpay__order_amount_real)).getText().toString());

        // Alipay picked from the list: the pay button opens its channel page.
        final ViewGroup list = host.findViewById(R.id.netease_mpay__pay_channel_selector3);
        // Rows are looked up by a tag equal to their channel id. Clicking one selects that
        // channel, after which the pay button is visible.
        list.findViewWithTag("alipay").performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.netease_mpay__pay).getVisibility());
        host.findViewById(R.id.netease_mpay__pay).performClick();

        // Alipay's page runs; the Alipay SDK leaves the order unpaid: the checkstand stays without it.
        ChannelResultData answer = new MpayPayTestSupport.ChannelRun(host, ActivityLauncher.ActivityTarget.AlipayActivity).handBack();
        // 1 is the code the unpaid channel run hands back here; the activity stays open instead of
        // answering the game.
        assertEquals(1, answer.resultCode);
        assertFalse(host.isFinishing());
        assertNull(list.findViewWithTag("alipay"));
        assertNotNull(list.findViewWithTag("weixinpayqr"));
    }

    /** The system rebuilds the checkstand (a theme switch, say): it loads again and its list works. */
    @Test
    public void rebuiltCheckstandShowsItsChannelsAgain() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Crystal pack", "12", "alipay", "weixinpayqr");
        ActivityController<MpayPayActivity> page = Robolectric.buildActivity(MpayPayActivity.class,
                support.startPay(support.params(order, null, false))).setup();
        MpayPayTestSupport.idleUntil(() -> page.get().findViewById(R.id.netease_mpay__pay_channel_selector3) != null);
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // controller's get() must be read again afterwards; the old instance's views would be
        // stale.
        page.recreate();
        final MpayPayActivity host = page.get();
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_checkstand3) != null
                && host.findViewById(R.id.netease_mpay__pay_checkstand3).getVisibility() == View.VISIBLE);
        ((ViewGroup) host.findViewById(R.id.netease_mpay__pay_channel_selector3)).findViewWithTag("alipay").performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.netease_mpay__pay).getVisibility());
    }
}
