package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.netease.mpay.pay.MpayPayTestSupport.host;
import static com.netease.mpay.pay.MpayPayTestSupport.resultOf;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.mpay.storage.module.DepositConfig;
import com.netease.mpay.storage.store.ConfigStore;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MpayPayDepositTest {
    private MpayPayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
        DepositConfig config = new DepositConfig();
        config.amounts = new int[]{60, 300};
        new ConfigStore(support.game).saveDepositConfig(config);
        MpayPayBilling.setBalance(support.server.pay, support.account.uid, 20);
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    /**
     * A channel that pays from a balance opens the deposit amount page; it shows the balance from
     * the server, and an amount makes a deposit order that opens the deposit checkstand.
     */
    @Test
    public void depositChannelOpensTheAmountPageWhichMakesADepositOrder() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "60", "ecard");
        order.depositChannels.add("ecard");
        final MpayPayActivity checkstand = host(support.startPay(support.params(order, null, false)));
        MpayPayTestSupport.idleUntil(() -> checkstand.findViewById(R.id.netease_mpay__pay) != null);
        checkstand.findViewById(R.id.netease_mpay__pay).performClick();
        ShadowActivity.IntentForResult amountPage = shadowOf(checkstand).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.SelectDepositAmountActivity, IntentData.getActivityTarget(amountPage.intent));
        assertEquals(1, amountPage.requestCode);

        final MpayPayActivity page = host(amountPage.intent);
        MpayPayTestSupport.idleUntil(() -> page.findViewById(R.id.netease_mpay__deposit_checkstand).getVisibility() == View.VISIBLE);
        assertEquals("20points", ((TextView) page.findViewById(R.id.netease_mpay__user_balance_amount)).getText().toString());
        RecyclerView amounts = page.findViewById(R.id.netease_mpay__depoist_amount_list);
        amounts.measure(0, 0);
        amounts.layout(0, 0, 1000, 1000);
        amounts.findViewHolderForAdapterPosition(1).itemView.performClick();
        MpayPayTestSupport.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult depositCheckstand = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.SelectDepositChannelActivity, IntentData.getActivityTarget(depositCheckstand.intent));
        assertTrue(PayContext.getInstance().getDepositOrderId().startsWith("deposit"));

        // The deposit checkstand lists the deposit order's channels and pays through the chosen one's page.
        final MpayPayActivity deposit = host(depositCheckstand.intent);
        assertEquals("¥300", ((TextView) deposit.findViewById(R.id.netease_mpay__order_amount)).getText().toString());
        deposit.findViewById(R.id.netease_mpay__pay).performClick();
        ShadowActivity.IntentForResult channelPage = shadowOf(deposit).getNextStartedActivityForResult();
        assertEquals(ActivityLauncher.ActivityTarget.AlipayActivity, PayRequestBuilder.getTarget(channelPage.intent));

        // The channel page sends the user back to the game: the amount page passes it on.
        ChannelResultData back = new ChannelResultData(ChannelResultData.Destination.GAME, 0, PaymentResult.SUCCESS, null);
        shadowOf(page).receiveResult(depositCheckstand.intent, IntentResult.CODE_CHANNEL, new Intent().putExtras(back.toBundle()));
        assertTrue(page.isFinishing());
        assertEquals(ChannelResultData.Destination.GAME, resultOf(page).destination);
        assertEquals(0, resultOf(page).resultCode);
    }

    /** Closing the amount page returns to the game; back returns to the pending payment. */
    @Test
    public void amountPageCloseAndBackGoToTheGameAndThePayment() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "60", "ecard");
        com.netease.mpay.intent.DepositAmountParams params = new com.netease.mpay.intent.DepositAmountParams(
                support.params(order, null, false), order.id, 1, "pay", "60", 20);
        final MpayPayActivity page = host(com.netease.mpay.ActivityLauncher.createIntent(support.game,
                ActivityLauncher.ActivityTarget.SelectDepositAmountActivity, params, null));
        page.onBackPressed();
        assertEquals(ChannelResultData.Destination.CONTINUE_PAY, resultOf(page).destination);
        final MpayPayActivity closed = host(com.netease.mpay.ActivityLauncher.createIntent(support.game,
                ActivityLauncher.ActivityTarget.SelectDepositAmountActivity, params, null));
        closed.findViewById(R.id.netease_mpay__title_close).performClick();
        assertEquals(ChannelResultData.Destination.GAME, resultOf(closed).destination);
    }
}
