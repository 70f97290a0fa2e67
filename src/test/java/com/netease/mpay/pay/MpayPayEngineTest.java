package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.netease.mpay.pay.MpayPayTestSupport.advanceUntil;


import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.pay.engine.PayEngine;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.pay.activity.PayBaseActivity;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MpayPayEngineTest {
    private MpayPayTestSupport support;
    private FragmentActivity activity;
    private MpayPayHandler.Order order;
    private PaymentResult finished;
    private int finishedCode = -1;
    private int confirms;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipay");
        PayContext.getInstance().init(activity, MpayPayTestSupport.GAME, order.sessionToken, support.config());
        PayEngine.setCanStartPolling(true);
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
    }

    private PayEngine engine() {
        return new PayEngine(activity, support.params(order, null, false), new PayEngine.OrderResultCallback() {
            @Override
            protected void finish(int resultCode, PaymentResult paymentResult, String error) {
                finishedCode = resultCode;
                finished = paymentResult;
            }
        }, new PayEngine.PollErrorPrompter() {
            @Override
            public void promptError(TaskCallback.TaskErrorCode errorCode, String message, boolean cancellable, PayBaseActivity.PayActionListener listener) {
                listener.onLogout();
            }
        });
    }

    private int confirmCalls() {
        int n = 0;
        for (String call : support.server.pay.getCalls()) {
            if (call.equals("/mpay/pay/confirm")) {
                n++;
            }
        }
        return n;
    }

    /** The confirm loop asks while the order is unpaid and ends in the callback once it is paid. */
    @Test
    public void pollingAsksUntilTheOrderIsPaid() throws Exception {
        PayEngine engine = engine();
        engine.pollOrderResult(100);
        advanceUntil(() -> confirmCalls() >= 2);
        assertNull(finished);
        MpayPayBilling.markPaid(support.server.pay, order.id);
        advanceUntil(() -> finished != null);
        assertEquals(0, finishedCode);
        assertEquals(PaymentResult.SUCCESS, finished);
    }

    /** PayContext.cancelPay asks the cached order's engine at once; an expired login ends the loop as logout. */
    @Test
    public void cancelPayQueriesAtOnceAndExpiredLoginEndsAsLogout() throws Exception {
        PayEngine engine = engine();
        PayContext.getInstance().cacheOrderInit(null, engine);
        engine.pollOrderResult(3600000);
        MpayPayBilling.markPaid(support.server.pay, order.id);
        PayContext.getInstance().cancelPay();
        advanceUntil(() -> finished != null);
        assertEquals(PaymentResult.SUCCESS, finished);
        engine.stopPollOrderResult();

        finished = null;
        support.account.token = "another-login";
        PayEngine.setCanStartPolling(true);
        engine().pollOrderResult(100);
        advanceUntil(() -> finished != null);
        assertEquals(3, finishedCode);
        assertEquals(PaymentResult.USER_LOGOUT, finished);
    }
}
