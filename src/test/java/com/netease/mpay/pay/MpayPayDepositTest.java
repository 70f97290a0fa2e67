/*
 * Follows a game order paid from an e-card balance through the deposit pages: the checkstand, the
 * deposit amount page, and the deposit checkstand for the amount picked. depositCheckstand walks
 * that chain once and leaves each page and its started request in fields. The tests then use those
 * fields to answer pages back up the chain with handBack. setUp gives the account a balance of 20
 * points before any page loads, and that balance is what the amount page shows.
 */
package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.netease.mpay.pay.MpayPayTestSupport.host;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A channel that pays from a balance (e-card points) opens the deposit amount page, whose amounts
 * come with the server's balance answer; an amount makes a deposit order, paid through its own
 * checkstand and channel pages like any order.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayPayDepositTest {
    private MpayPayTestSupport support;
    /**
     * These fields are set by depositCheckstand, so each test has to call it before reading them;
     * each request pairs with the page that started it when its result is handed back.
     */
    private MpayPayActivity checkstand;
    private ShadowActivity.IntentForResult amountRequest;
    private MpayPayActivity amountPage;
    private ShadowActivity.IntentForResult depositRequest;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
        // The balance, 20, is what the amount page later shows beside the order's 60 points.
        MpayPayBilling.setBalance(support.server.pay, support.account.uid, 20);
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    /** The game's ¥60 order paid by e-card points; the amount page picks 60 points: the deposit checkstand. */
    private MpayPayActivity depositCheckstand() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gold coins x300", "60", "ecard");
        // Listing ecard as a deposit channel makes pay open the amount page instead of a channel
        // page.
        order.depositChannels.add("ecard");
        checkstand = host(support.startPay(support.params(order, null, false)));
        MpayPayTestSupport.idleUntil(() -> checkstand.findViewById(R.id.netease_mpay__pay) != null);
        checkstand.findViewById(R.id.netease_mpay__pay).performClick();
        // The amount page's request is taken from the checkstand and run as its own activity with
        // host, since Robolectric only records the started intent.
        amountRequest = shadowOf(checkstand).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.SelectDepositAmountActivity, IntentData.getActivityTarget(amountRequest.intent));

        amountPage = host(amountRequest.intent);
        MpayPayTestSupport.idleUntil(() -> amountPage.findViewById(R.id.netease_mpay__deposit_checkstand).getVisibility() == View.VISIBLE);
        assertEquals("20points", ((TextView) amountPage.findViewById(R.id.netease_mpay__user_balance_amount)).getText().toString());
        assertEquals("The order needs 60 points", ((TextView) amountPage.findViewById(R.id.netease_mpay__order_price_of_amount)).getText().toString());
        RecyclerView amounts = amountPage.findViewById(R.id.netease_mpay__depoist_amount_list);
        // Measuring and laying out the list makes it bind rows, so position 1 has a view holder to
        // click.
        amounts.measure(0, 0);
        amounts.layout(0, 0, 1000, 1000);
        // Six amounts come back with the server's balance answer; the second, 60 points, matches
        // the order's price.
        assertEquals(6, amounts.getAdapter().getItemCount());
        View sixty = amounts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("60points", ((TextView) sixty.findViewById(R.id.netease_mpay__deposit_amount)).getText().toString());
        sixty.performClick();
        MpayPayTestSupport.idleUntil(() -> shadowOf(amountPage).peekNextStartedActivityForResult() != null);
        depositRequest = shadowOf(amountPage).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.SelectDepositChannelActivity, IntentData.getActivityTarget(depositRequest.intent));
        MpayPayActivity deposit = host(depositRequest.intent);
        assertEquals("¥60", ((TextView) deposit.findViewById(R.id.netease_mpay__order_amount)).getText().toString());
        return deposit;
    }

    /**
     * The deposit order pays through Alipay's page against the server's channel endpoint: unpaid,
     * the amount page stays; back on it returns to the game's order, which the checkstand loads again.
     */
    @Test
    public void amountsFromTheServerMakeADepositOrderItsChannelPays() throws Exception {
        MpayPayActivity deposit = depositCheckstand();
        deposit.findViewById(R.id.netease_mpay__pay).performClick();
        ChannelResultData answer = new MpayPayTestSupport.ChannelRun(deposit, ActivityLauncher.ActivityTarget.AlipayActivity).handBack();
        // The deposit's alipay run answers unpaid with code 1 and no message. The deposit
        // checkstand finishes, while the amount page it reports to stays open.
        assertEquals(1, answer.resultCode);
        assertNull(answer.message);
        assertTrue(deposit.isFinishing());
        MpayPayTestSupport.handBack(amountPage, depositRequest, deposit);
        assertFalse(amountPage.isFinishing());

        // order_init calls are counted before going back, so the checkstand's reload shows up as
        // the count rising above this figure.
        int loads = java.util.Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/order_init");
        amountPage.onBackPressed();
        // Going back hands the amount page's result to the checkstand's request, and the
        // checkstand answers by loading the game's order again.
        MpayPayTestSupport.handBack(checkstand, amountRequest, amountPage);
        MpayPayTestSupport.idleUntil(() -> java.util.Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/order_init") > loads);
        assertFalse(checkstand.isFinishing());
    }

    /** Mobile card on the deposit checkstand: the card deposit page takes the card for the deposit's price; the server takes it and pays nothing. */
    @Test
    public void cardDepositPageTakesTheCardForTheDeposit() throws Exception {
        MpayPayActivity deposit = depositCheckstand();
        RecyclerView channels = deposit.findViewById(R.id.netease_mpay__main_channel_list);
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 1000);
        // Position 2 on the deposit checkstand is the mobile card channel, whose page opens as
        // McardDepositActivity.
        channels.findViewHolderForAdapterPosition(2).itemView.performClick();
        deposit.findViewById(R.id.netease_mpay__pay).performClick();
        MpayPayTestSupport.ChannelRun run = new MpayPayTestSupport.ChannelRun(deposit, ActivityLauncher.ActivityTarget.McardDepositActivity);
        assertEquals("¥60", ((TextView) run.page.findViewById(R.id.netease_mpay__mcard_price)).getText().toString());
        ((EditText) run.page.findViewById(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        ((EditText) run.page.findViewById(R.id.netease_mpay__mcard_card_num2)).setText("0000");
        SystemClock.sleep(600);
        run.page.findViewById(R.id.netease_mpay__pay).performClick();
        // After the card fields are filled and pay is pressed, the page hands back code 2 and the
        // deposit checkstand finishes.
        assertEquals(2, run.handBack().resultCode);
        assertTrue(deposit.isFinishing());
    }
}
