/*
 * Covers the pay controller's entry points: an H5 pay URL opening a web page with a bridge, the
 * order-details page in front of the cashier, the back key on either page or on a loading cashier,
 * and an order the server does not know. Each test routes "pay" with different parameters, starts
 * the activity the route asked for, and checks the single result reported to the route's callback.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.WebActivity;
import com.netease.epay.sdk.pay.ui.WebPayFullFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpayPayControllerTest {
    private PayTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new PayTestSupport();
    }

    @After
    public void tearDown() {
        t.close();
    }

    @Test
    public void h5PayPageAnswersItsBridgeAndLeavingItEndsThePayAsTheCashierDoes() throws Exception {
        // isScanPay true is carried to the page as the query parameter isScanPay=1 on the given
        // URL.
        ControllerRouter.route("pay", t.game, new JSONObject().put("h5PayUrl", "http://pay.test/h5").put("isScanPay", true), t.results::add);
        WebActivity page = t.started(t.game, WebActivity.class);
        WebPayFullFragment web = (WebPayFullFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.custom);
        assertEquals("http://pay.test/h5?isScanPay=1", web.getPostUrl());
        // A known bridge command answers code 0 and an unknown one answers code 4, through the
        // page's "cb" callback.
        PayTestSupport.bridge(web, "getDeviceInfo", new JSONObject());
        assertEquals(0, PayTestSupport.answer(web).getInt("code"));
        PayTestSupport.bridge(web, "noSuchCommand", new JSONObject());
        assertEquals(4, PayTestSupport.answer(web).getInt("code"));

        // Leaving the page finishes it, removes the pay controller and reports a failure with
        // FC0000; biztype 801 comes from the SDK setup in PayTestSupport.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("pay"));
        assertFalse(t.results.get(0).isSuccess);
        JSONObject obj = (JSONObject) t.results.get(0).obj;
        assertEquals("FC0000", obj.getString("code"));
        assertFalse(obj.getBoolean("isPaySuccess"));
        assertEquals(801, obj.getInt("biztype"));
        assertEquals(PayTestSupport.ORDER, obj.getString("orderId"));
    }

    @Test
    public void orderDetailsPageShowsTheOrderAndItsPayButtonOpensTheCashier() throws Exception {
        // isShowPaymentDetail puts the order-details page before the cashier; its amount comes
        // from the server's 12.50 for the order.
        ControllerRouter.route("pay", t.game, new JSONObject().put("isShowPaymentDetail", true), t.results::add);
        OrderInfoActivity page = t.started(t.game, OrderInfoActivity.class);
        TextView amount = page.findViewById(R.id.tv_order_amount);
        PayTestSupport.await(() -> amount.getText().length() > 0);
        assertEquals("12.50", amount.getText().toString());
        assertEquals(PayTestSupport.ORDER, ((TextView) page.findViewById(R.id.tv_order_id)).getText().toString());

        // The pay button starts the cashier without ending the pay, so no result is reported yet.
        page.findViewById(R.id.btn_pay).performClick();
        t.started(page, PayingActivity.class);
        assertTrue(t.results.isEmpty());
    }

    @Test
    public void theBackKeyOnTheOrderDetailsPageEndsThePayAsTheUsersAbort() throws Exception {
        ControllerRouter.route("pay", t.game, new JSONObject().put("isShowPaymentDetail", true), t.results::add);
        OrderInfoActivity page = t.started(t.game, OrderInfoActivity.class);
        page.onBackPressed();
        assertEquals("FC0000", t.results.get(0).code);
        assertEquals(PayTestSupport.ORDER, ((JSONObject) t.results.get(0).obj).getString("orderId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theBackKeyOnTheCashierStillLoadingEndsThePayAsTheUsersAbort() throws Exception {
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier;
        // Holding this lock makes the server's home-page answer wait, so the start and the back
        // press both happen before the cashier has loaded.
        synchronized (t.server.pay.cards) { // the server's home page answer waits on the cards: the cashier is still loading
            cashier = t.started(t.game, PayingActivity.class);
            cashier.onBackPressed();
        }
        assertEquals("FC0000", t.results.get(0).code);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void anOrderTheServerDoesNotHaveEndsWithItsErrorAndClosesTheCashier() throws Exception {
        // The order id is replaced with one the server has not registered; its error code and
        // message are passed through to the result and the cashier closes.
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = "O20260010";
        BaseData.updateDataBus(bus);
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertEquals("060010", t.results.get(0).code);
        assertEquals("订单不存在", t.results.get(0).msg);
        assertTrue(cashier.isFinishing());
    }
}
