package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.netease.mpay.pay.MpayPayTestSupport.advanceUntil;
import static com.netease.mpay.pay.MpayPayTestSupport.resultOf;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The checkstand's loaded order gets its result polling (PayEngine, cached with the order in
 * PayContext): once paying has begun, the order's result ends the pay for the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayPayEngineTest {
    private MpayPayTestSupport support;
    private MpayPayHandler.Order order;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    /** The game's ¥30 order on checkstand 1, its Alipay page started (the user is paying elsewhere). */
    private MpayPayActivity paying() throws Exception {
        order = support.server.pay.createOrder(support.account.uid, "Gold coins x300", "30", "alipay");
        final MpayPayActivity host = MpayPayTestSupport.host(support.startPay(support.params(order, null, false)));
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay) != null);
        host.findViewById(R.id.netease_mpay__pay).performClick();
        return host;
    }

    private void assertGameHears(MpayPayActivity host, int code, PaymentResult payment) {
        ChannelResultData result = resultOf(host);
        assertEquals(ChannelResultData.Destination.GAME, result.destination);
        assertEquals(code, result.resultCode);
        assertEquals(payment, result.paymentResult);
    }

    /** The poll asks while the order is unpaid; paid elsewhere, the next poll ends the pay as paid. */
    @Test
    public void pollingEndsThePayOnceTheOrderIsPaid() throws Exception {
        MpayPayActivity host = paying();
        advanceUntil(() -> Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/confirm") >= 1);
        assertFalse(host.isFinishing());
        MpayPayBilling.markPaid(support.server.pay, order.id);
        advanceUntil(host::isFinishing);
        assertGameHears(host, 0, PaymentResult.SUCCESS);
    }

    /** PayContext.cancelPay (the link pay page's call) asks the cached order's engine at once. */
    @Test
    public void cancelPayAsksAtOnce() throws Exception {
        MpayPayActivity host = paying();
        MpayPayBilling.markPaid(support.server.pay, order.id);
        PayContext.getInstance().cancelPay();
        MpayPayTestSupport.idleUntil(host::isFinishing);
        assertGameHears(host, 0, PaymentResult.SUCCESS);
    }

    /** A login the server no longer knows ends the polling pay as logout. */
    @Test
    public void expiredLoginEndsThePayAsLogout() throws Exception {
        MpayPayActivity host = paying();
        support.account.token = "another-login";
        advanceUntil(host::isFinishing);
        assertGameHears(host, 3, PaymentResult.USER_LOGOUT);
    }
}
