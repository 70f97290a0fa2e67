package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpayPayCashierTest {
    private PayTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new PayTestSupport();
    }

    @After
    public void tearDown() {
        t.close();
    }

    private PayingActivity startCashier() throws Exception {
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayShortyFragment
                && PayTestSupport.content(cashier).getView() != null);
        return cashier;
    }

    private static void type(PayingActivity cashier, String digits) {
        GridPasswordView grid = PayTestSupport.content(cashier).getView().findViewById(R.id.et_payshorty_pwd);
        grid.appendPassword(digits);
    }

    @Test
    public void balancePayWithShortPasswordEndsInPaidResult() throws Exception {
        t.server.pay.payable = true;
        PayingActivity cashier = startCashier();
        TextView method = PayTestSupport.content(cashier).getView().findViewById(R.id.tv_paymethod);
        assertEquals("账户余额", method.getText().toString());

        type(cashier, "123456");
        PayTestSupport.await(() -> !t.results.isEmpty());

        assertTrue(t.results.get(0).isSuccess);
        JSONObject obj = (JSONObject) t.results.get(0).obj;
        assertTrue(obj.getBoolean("isPaySuccess"));
        assertEquals(PayTestSupport.ORDER, obj.getString("orderId"));
        assertEquals("87.50", t.server.pay.balance);
        assertEquals("balance", t.server.pay.payRequests.get(0).getString("payMethod"));
    }

    @Test
    public void wrongPasswordStaysOnTheScreenAndUnpaidOrderFails() throws Exception {
        PayingActivity cashier = startCashier();
        type(cashier, "654321");
        TextView tip = PayTestSupport.content(cashier).getView().findViewById(R.id.tvPayResultTip);
        PayTestSupport.await(() -> tip.getText().length() > 0);
        assertEquals("支付密码错误，还可以再试4次", tip.getText().toString());
        assertTrue(t.results.isEmpty());

        type(cashier, "123456");
        PayTestSupport.await(() -> !t.server.pay.payRequests.isEmpty());
        PayTestSupport.await(() -> PayTestSupport.content(cashier) != null);
        assertTrue(t.results.isEmpty());
        assertFalse(cashier.isFinishing());
    }
}
