package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MpayPayCheckstand2Test {
    private MpayPayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport(2);
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    /** Pay type 2 opens checkstand 2: the selector lists the order's channels and the chosen one's detail shows. */
    @Test
    public void payTypeTwoCheckstandShowsTheSelectedChannelsDetail() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Crystal pack", "12", "weixinpayqr", "alipay");
        Intent intent = support.startPay(support.params(order, null, false));
        final MpayPayActivity host = MpayPayTestSupport.host(intent);
        assertEquals(ActivityLauncher.ActivityTarget.SelectPayChannel2Activity, IntentData.getActivityTarget(host.getIntent()));
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_checkstand2) != null
                && host.findViewById(R.id.netease_mpay__pay_checkstand2).getVisibility() == View.VISIBLE);
        assertEquals("Crystal pack", ((TextView) host.findViewById(R.id.netease_mpay__product_name)).getText().toString());
        assertEquals("¥12", ((TextView) host.findViewById(R.id.netease_mpay__order_amount)).getText().toString());

        // The QR channel's detail fetches its code from the server and shows it.
        final RecyclerView list = host.findViewById(R.id.netease_mpay__main_channel_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__img_qr_code) != null
                && host.findViewById(R.id.netease_mpay__img_qr_code).getVisibility() == View.VISIBLE);
        assertTrue(support.server.pay.getCalls().contains("/mpay/pay/qrcode"));
        // Its code shown, the channel is paid through its page.
        ShadowActivity.IntentForResult qrPage = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2, qrPage.requestCode);
        assertEquals(ActivityLauncher.ActivityTarget.QrCodePayActivity, PayRequestBuilder.getTarget(qrPage.intent));

        // Alipay without its app (and no QR twin) gets the plain detail; its pay button opens the channel page.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start) != null);
        assertEquals("¥12", ((TextView) host.findViewById(R.id.netease_mpay__order_amount)).getText().toString());
        host.findViewById(R.id.netease_mpay__pay).performClick();

        // Alipay's page runs; the Alipay SDK leaves the order unpaid: the checkstand stays without it.
        ChannelResultData answer = new MpayPayTestSupport.ChannelRun(host, ActivityLauncher.ActivityTarget.AlipayActivity).handBack();
        assertEquals(1, answer.resultCode);
        assertFalse(host.isFinishing());
        assertEquals(1, list.getAdapter().getItemCount());
        // Its detail pane went with it: no pay button is left to open it again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.findViewById(R.id.netease_mpay__pay));
    }

    /**
     * A channel picked from the full list (past the main list's three) gets its detail pane and pay button; dropped after
     * its failed payment, it is no longer offered in the full list.
     */
    @Test
    public void channelPickedFromTheFullListShowsItsDetailAndIsNoLongerOfferedOnceDropped() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Crystal pack", "12",
                "weixinpayqr", "douyinpayqr", "douyinpay", "alipay");
        final MpayPayActivity host = MpayPayTestSupport.host(support.startPay(support.params(order, null, false)));
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__show_more_channel) != null);
        host.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__all_channel_list) != null);
        RecyclerView all = host.findViewById(R.id.netease_mpay__all_channel_list);
        all.measure(0, 0);
        all.layout(0, 0, 1000, 1000);
        all.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start));
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay) != null);
        host.findViewById(R.id.netease_mpay__pay).performClick();
        // The Alipay SDK leaves the order unpaid: alipay is dropped from the order's channels.
        new MpayPayTestSupport.ChannelRun(host, ActivityLauncher.ActivityTarget.AlipayActivity).handBack();

        // A moment later the user opens the full list again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) host.findViewById(R.id.netease_mpay__all_channel_list)).getAdapter().getItemCount());
    }
}
