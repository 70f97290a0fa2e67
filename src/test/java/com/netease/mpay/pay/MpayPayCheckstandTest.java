/*
 * Drives checkstand 1, the default pay type, through its main branches: an unpaid channel, a
 * designated channel, refused or disallowed channels, an unknown login, missing apps and the
 * one-step guide. Each test creates orders on the support's server with the channels it lists and
 * opens the pay through open. It then either clicks through the checkstand or waits for the
 * activity to finish and reads the result it set. Server calls are checked by path through
 * getCalls, and toasts through ShadowToast, which keeps the latest toast's text.
 */
package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.netease.mpay.pay.MpayPayTestSupport.resultOf;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MpayPayCheckstandTest {
    private MpayPayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    /**
     * designated names the channel the game asks for, or null to leave the choice to the
     * checkstand. strict makes that designation binding; the refused-channel test shows that this
     * ends the pay when the order lacks the channel.
     */
    private MpayPayActivity open(MpayPayHandler.Order order, String designated, boolean strict) throws Exception {
        Intent intent = support.startPay(support.params(order, designated, strict));
        return MpayPayTestSupport.host(intent);
    }

    /**
     * The game's pay call opens checkstand 1 (pay type 1) for the ¥12 order; Alipay's page runs
     * and the Alipay SDK leaves the order unpaid (6001): the checkstand stays without Alipay, and
     * the next pay goes through the channel left.
     */
    @Test
    public void unpaidAlipayIsDroppedAndTheCheckstandStays() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Crystal pack", "12", "alipay", "weixinpay");
        final MpayPayActivity host = open(order, null, false);
        assertEquals(ActivityLauncher.ActivityTarget.SelectPayChannelActivity, IntentData.getActivityTarget(host.getIntent()));
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_checkstand) != null
                && host.findViewById(R.id.netease_mpay__pay_checkstand).getVisibility() == View.VISIBLE);
        assertEquals("Crystal pack", ((TextView) host.findViewById(R.id.netease_mpay__product_name)).getText().toString());
        assertEquals("bob@mail.com", ((TextView) host.findViewById(R.id.netease_mpay__user)).getText().toString());
        assertEquals("¥12", ((TextView) host.findViewById(R.id.netease_mpay__order_amount)).getText().toString());

        // With no row clicked yet, the pay goes to alipay, the first channel the order lists, and
        // the run then answers its page as unpaid.
        host.findViewById(R.id.netease_mpay__pay).performClick();
        ChannelResultData answer = new MpayPayTestSupport.ChannelRun(host, ActivityLauncher.ActivityTarget.AlipayActivity).handBack();
        // The unpaid answer carries PAY_CHANNEL_ERROR, yet the checkstand does not finish. It only
        // loses that channel, leaving the list at 2 − 1 = 1 row.
        assertEquals(PaymentResult.PAY_CHANNEL_ERROR, answer.paymentResult);
        assertFalse(host.isFinishing());
        RecyclerView channels = host.findViewById(R.id.netease_mpay__main_channel_list);
        assertEquals(1, channels.getAdapter().getItemCount());
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition would return null.
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 1000);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        SystemClock.sleep(600);
        host.findViewById(R.id.netease_mpay__pay).performClick();
        // The remaining channel is weixinpay, and with no package for its app installed in this
        // test, the pay is refused with a toast rather than a page.
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }

    /** A designated channel pays at once; the wallet ("epay") first gets its channel order from the server. */
    @Test
    public void designatedEpayMakesItsChannelOrderThenOpensTheWalletPage() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipay", "epay");
        final MpayPayActivity host = open(order, "epay", false);
        // The wallet page is only checked once the server has also seen the channel_order request;
        // peek leaves the started intent in place for the get that follows.
        MpayPayTestSupport.idleUntil(() -> support.server.pay.getCalls().contains("/mpay/pay/channel_order")
                && shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.EpayActivity, PayRequestBuilder.getTarget(page.intent));
    }

    /** An unavailable channel is refused with its message; a strict designation the order lacks ends the pay with an error. */
    @Test
    public void unavailableOrNotAllowedChannelsAreRefused() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "weixinpay", "alipay");
        // Marking alipay unavailable on the server keeps it in the order, but a designated pay
        // through it fails with the toast below while the checkstand stays open.
        order.unavailable.add("alipay");
        final MpayPayActivity host = open(order, "alipay", false);
        MpayPayTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("alipay can not pay this order", ShadowToast.getTextOfLatestToast());
        assertTrue(!host.isFinishing());

        MpayPayHandler.Order other = support.server.pay.createOrder(support.account.uid, "Gems", "6", "weixinpay");
        // Here the order offers only weixinpay and the designation is strict, so the activity
        // finishes with result code 1 and PAY_CHANNEL_ERROR instead of falling back.
        final MpayPayActivity strict = open(other, "alipay", true);
        MpayPayTestSupport.idleUntil(strict::isFinishing);
        ChannelResultData result = resultOf(strict);
        assertEquals(1, result.resultCode);
        assertEquals(PaymentResult.PAY_CHANNEL_ERROR, result.paymentResult);
    }

    /** A login the server no longer knows ends the pay with the logout code. */
    @Test
    public void expiredLoginEndsThePayAsLogout() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "epay");
        // Changing the token after the order is created makes the login unknown to the server, so
        // the pay finishes with result code 3 and USER_LOGOUT.
        support.account.token = "another-login";
        final MpayPayActivity host = open(order, "epay", false);
        MpayPayTestSupport.idleUntil(host::isFinishing);
        ChannelResultData result = resultOf(host);
        assertEquals(3, result.resultCode);
        assertEquals(PaymentResult.USER_LOGOUT, result.paymentResult);
    }

    /** WeChat missing is refused; an allowed e-card goes on to its page; a Douyin order fails without a host program to pay through. */
    @Test
    public void appMissingEcardAndTiktokBranches() throws Exception {
        MpayPayHandler.Order weixin = support.server.pay.createOrder(support.account.uid, "Gems", "6", "weixinpay", "alipay");
        final MpayPayActivity refused = open(weixin, "weixinpay", false);
        MpayPayTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(!refused.isFinishing());

        MpayPayHandler.Order ecard = support.server.pay.createOrder(support.account.uid, "Gems", "6", "ecard");
        final MpayPayActivity card = open(ecard, "ecard", false);
        MpayPayTestSupport.idleUntil(() -> shadowOf(card).peekNextStartedActivityForResult() != null);
        assertEquals(ActivityLauncher.ActivityTarget.EcardPayActivity,
                PayRequestBuilder.getTarget(shadowOf(card).getNextStartedActivityForResult().intent));

        MpayPayHandler.Order tiktok = support.server.pay.createOrder(support.account.uid, "Gems", "6", "tiktokpay_v2");
        // With tiktokFlow set on the order, the pay requests /mpay/pay/package. With no host
        // program to pay through, it then finishes toward ORDER_RESULT with code 1.
        tiktok.tiktokFlow = true;
        final MpayPayActivity douyin = open(tiktok, null, false);
        MpayPayTestSupport.idleUntil(douyin::isFinishing);
        assertTrue(support.server.pay.getCalls().contains("/mpay/pay/package"));
        ChannelResultData result = resultOf(douyin);
        assertEquals(ChannelResultData.Destination.ORDER_RESULT, result.destination);
        assertEquals(1, result.resultCode);
    }

    /** The one-step guide pays in place: unpaid falls back to the selector, paid answers the game as a one-step payment. */
    @Test
    public void oneStepGuidePaysWithoutAChannelPage() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipay", "weixinpay");
        // alipayOneStep makes the checkstand open the one-step guide dialog before the channel
        // list; the test finds that dialog as ShadowDialog's latest dialog.
        order.alipayOneStep = true;
        final MpayPayActivity host = open(order, null, false);
        MpayPayTestSupport.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__one_step_pay) != null);
        android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Paying from the guide while the order is unpaid falls back to the checkstand, which
        // loads the channel list through /mpay/pay/methods.
        guide.findViewById(R.id.netease_mpay__one_step_pay).performClick();
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_checkstand) != null
                && host.findViewById(R.id.netease_mpay__pay_checkstand).getVisibility() == View.VISIBLE);
        assertTrue(support.server.pay.getCalls().contains("/mpay/pay/methods"));
        assertTrue(!host.isFinishing());

        // Once the server marks the order paid, pay finishes with code 0, channel alipay and
        // payViaGuest set, which is the flag the one-step payment is reported by.
        MpayPayBilling.markPaid(support.server.pay, order.id);
        host.findViewById(R.id.netease_mpay__pay).performClick();
        MpayPayTestSupport.idleUntil(host::isFinishing);
        ChannelResultData result = resultOf(host);
        assertEquals(0, result.resultCode);
        assertEquals("alipay", result.channelId);
        assertTrue(result.payViaGuest);
    }
}
