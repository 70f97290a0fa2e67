/*
 * Drives each pay task directly through its constructor and execute(), after setUp has logged an
 * account in, created an order at the test server and started the game's pay call. Each test polls
 * with MpayPayTestSupport.idleUntil until a done flag is set, then checks the captured result or
 * error, or the server's recorded web pays. Answer records a plain TaskCallback outcome, and
 * SignPay subclasses SignPayTask to capture whichever of its three hooks fires. tearDown stops the
 * server and clears static SDK state so that each test starts fresh.
 */
package com.netease.mpay.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.server.response.AlipayOrder;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignInfoResp;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.server.response.WebLoginResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PaySimpleTask;
import com.netease.mpay.task.pay.SignInfoTask;
import com.netease.mpay.task.pay.SignPayActionTask;
import com.netease.mpay.task.pay.SignPayTask;
import com.netease.mpay.task.pay.WebLoginTask;
import com.netease.mpay.task.pay.WebPayTask;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay tasks nothing in the code starts yet, run from their constructors as a caller would,
 * in the pay session of the game's pay call against the pay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayPayTasksTest {
    private MpayPayTestSupport support;
    private MpayPayHandler.Order order;

    /**
     * Records the single outcome of a TaskCallback, and done is set on either path, so after
     * waiting a test must check error or result to learn which one fired.
     */
    static class Answer<T> implements TaskCallback<T> {
        T result;
        TaskErrorCode error;
        String message;
        /**
         * This is the only reliable end signal, because with Answer<Void> a success leaves result
         * null and looks like no answer at all.
         */
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(TaskErrorCode code, String message) {
            this.error = code;
            this.message = message;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
        // The subject gems and the amount 6.00 come back in the expected Alipay order info in the
        // first test, and the order's id and sessionToken feed the other tasks.
        order = support.server.pay.createOrder(support.account.uid, "gems", "6.00", "alipay", "weixinpay");
        support.startPay(support.params(order, null, false));
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        // Clears the PayContext singleton and the loading dialog, logs SdkContext out and resets
        // both PayEngine flags, so the next setUp does not inherit a session.
        MpayPayTestSupport.resetStatics();
    }

    @Test
    public void paySimpleGivesTheAlipayOrderInfoOfAnOrderAlipayPays() throws Exception {
        Answer<AlipayOrder> paid = new Answer<>();
        new PaySimpleTask(support.game, MpayPayTestSupport.GAME, support.account.uid, support.account.token, order.id, paid).execute();
        MpayPayTestSupport.idleUntil(() -> paid.done);
        // The expected string joins the game id, setUp's order id, the amount and the subject as
        // key=value pairs in this fixed order, so any change in field order breaks the comparison.
        assertEquals("app_id=game1&out_trade_no=" + order.id + "&total_amount=6.00&subject=gems", paid.result.orderInfo);
    }

    @Test
    public void signInfoListsTheContractsTheAccountSigned() throws Exception {
        Answer<SignInfoTask.SignInfoData> before = new Answer<>();
        new SignInfoTask(support.game, MpayPayTestSupport.GAME, "signInfo", before).execute();
        MpayPayTestSupport.idleUntil(() -> before.done);
        assertNotNull(before.result.signMethods);
        // A fresh account has no signed contracts, yet the sign methods still come back non-null.
        assertTrue(before.result.signInfo.items.isEmpty());

        Answer<Void> signed = new Answer<>();
        // Signing agreement-1 changes server state, which the second SignInfoTask then reads back
        // as exactly one item.
        new SignPayActionTask(support.game, MpayPayTestSupport.GAME, "signPay", "agreement-1", signed).execute();
        MpayPayTestSupport.idleUntil(() -> signed.done);
        // The test checks error rather than result, because a Void success leaves result null.
        assertNull(signed.error);

        Answer<SignInfoTask.SignInfoData> after = new Answer<>();
        new SignInfoTask(support.game, MpayPayTestSupport.GAME, "signInfo", after).execute();
        MpayPayTestSupport.idleUntil(() -> after.done);
        assertEquals(1, after.result.signInfo.items.size());
    }

    /** Hears how a sign pay ended. */
    static class SignPay extends SignPayTask {
        /**
         * Each hook stores its own inputs and sets done, so whichever fires ends the test's wait,
         * and the fields of hooks that did not fire stay null.
         */
        SignInfoResp.SignItem item;
        SignMethodsResp methods;
        SignInfoResp info;
        TaskCallback.TaskErrorCode error;
        String message;
        boolean done;

        SignPay(MpayPayTestSupport support, String channel) {
            super(support.game, MpayPayTestSupport.GAME, "signPay", channel, null, null);
        }

        @Override
        public void onSignInfoReady(SignInfoResp signInfo, SignMethodsResp signMethods, TaskCallback.TaskErrorCode error, String message) {
            this.info = signInfo;
            this.methods = signMethods;
            this.error = error;
            this.message = message;
            done = true;
        }

        @Override
        public void onSignMethodsReady(SignMethodsResp signMethods, OrderInit orderInit) {
            this.methods = signMethods;
            done = true;
        }

        @Override
        public void onSignItemReady(SignInfoResp.SignItem item, OrderInit orderInit) {
            this.item = item;
            done = true;
        }
    }

    @Test
    public void signPayGathersTheSignInfoAndHandsItBackWithTheOrderInitsError() throws Exception {
        // Nothing signed: the sign methods are fetched too. The order init it then sends names
        // the device, the token and the channel, which open no order at the stand-in.
        SignPay unsigned = new SignPay(support, order.sessionToken);
        unsigned.execute();
        MpayPayTestSupport.idleUntil(() -> unsigned.done);
        assertTrue(unsigned.info.items.isEmpty());
        assertNotNull(unsigned.methods);
        // The order init's server error arrives through onSignInfoReady together with the sign
        // info, not through a separate error hook.
        assertEquals(TaskCallback.TaskErrorCode.ERR_SERVER, unsigned.error);
        assertEquals("no such order", unsigned.message);

        Answer<Void> signed = new Answer<>();
        new SignPayActionTask(support.game, MpayPayTestSupport.GAME, "signPay", "agreement-1", signed).execute();
        MpayPayTestSupport.idleUntil(() -> signed.done);
        // A new SignPay is needed because the first one's done flag is already set and would end
        // the wait at once.
        SignPay withItem = new SignPay(support, order.sessionToken);
        withItem.execute();
        MpayPayTestSupport.idleUntil(() -> withItem.done);
        assertEquals(1, withItem.info.items.size());
        // With one item signed, methods stays null, unlike the unsigned run above.
        assertNull(withItem.methods);
    }

    @Test
    public void webLoginChecksTheAccountsPassword() throws Exception {
        Answer<WebLoginResp> login = new Answer<>();
        // These credentials match the account MpayPayTestSupport adds, so a null error and a
        // non-null response mean the login was accepted.
        new WebLoginTask(support.game, MpayPayTestSupport.GAME, "bob@mail.com", "secret", login).execute();
        MpayPayTestSupport.idleUntil(() -> login.done);
        assertNull(login.error);
        assertNotNull(login.result);
    }

    @Test
    public void webPayNotesTheOrdersWebPay() throws Exception {
        // WebPayTask gets no callback, so the test waits on the server's recorded web pays
        // instead.
        new WebPayTask(support.game, MpayPayTestSupport.GAME, order.id, "gems", "{\"role\":1}", 2).execute();
        MpayPayTestSupport.idleUntil(() -> !support.server.pay.getWebPays().isEmpty());
        // The server records the order id, the subject, the count as a string and the extra JSON
        // in that order, which differs from the constructor's argument order, where the JSON comes
        // before the count.
        assertArrayEquals(new String[]{order.id, "gems", "2", "{\"role\":1}"}, support.server.pay.getWebPays().get(0));
    }
}
