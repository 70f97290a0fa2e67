/*
 * Tests the PayingActivity cashier routed as "pay", with fake-server flags set before routing to
 * choose which screens appear. PayTestSupport.content returns the fragment currently on screen,
 * and each test waits for the expected type and its view before typing or clicking. The cases
 * cover paying from the balance with a short password, a wrong password followed by an unpaid
 * order, a long password with an SMS second step, a balance too small that is combined with a
 * card, and a method blocked by its verify items.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayBlockFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifyShortyFragment;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;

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

    /**
     * Waits for the short-password screen and its view, which is where the default server flags
     * lead.
     */
    private PayingActivity startCashier() throws Exception {
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayShortyFragment
                && PayTestSupport.content(cashier).getView() != null);
        return cashier;
    }

    /**
     * Appends all the digits to the grid at once. No button is clicked afterwards, so a full grid
     * submits the password by itself.
     */
    private static void type(PayingActivity cashier, String digits) {
        GridPasswordView grid = PayTestSupport.content(cashier).getView().findViewById(R.id.et_payshorty_pwd);
        grid.appendPassword(digits);
    }

    @Test
    public void balancePayWithShortPasswordEndsInPaidResult() throws Exception {
        t.server.pay.payable = true;
        PayingActivity cashier = startCashier();
        // With the default flags, the payment method shown is the account balance.
        TextView method = PayTestSupport.content(cashier).getView().findViewById(R.id.tv_paymethod);
        assertEquals("账户余额", method.getText().toString());

        type(cashier, "123456");
        PayTestSupport.await(() -> !t.results.isEmpty());

        assertTrue(t.results.get(0).isSuccess);
        JSONObject obj = (JSONObject) t.results.get(0).obj;
        assertTrue(obj.getBoolean("isPaySuccess"));
        assertEquals(PayTestSupport.ORDER, obj.getString("orderId"));
        // After paying, the server balance is 87.50, and the pay request names balance as its
        // method.
        assertEquals("87.50", t.server.pay.balance);
        assertEquals("balance", t.server.pay.payRequests.get(0).getString("payMethod"));
    }

    @Test
    public void wrongPasswordStaysOnTheScreenAndUnpaidOrderFails() throws Exception {
        PayingActivity cashier = startCashier();
        // The server rejects 654321, the tip reports four tries left, no result is sent, and the
        // screen stays.
        type(cashier, "654321");
        TextView tip = PayTestSupport.content(cashier).getView().findViewById(R.id.tvPayResultTip);
        PayTestSupport.await(() -> tip.getText().length() > 0);
        assertEquals("支付密码错误，还可以再试4次", tip.getText().toString());
        assertTrue(t.results.isEmpty());

        // payable is false here, so even the right password reaches the server without ending the
        // business or closing the cashier.
        type(cashier, "123456");
        PayTestSupport.await(() -> !t.server.pay.payRequests.isEmpty());
        PayTestSupport.await(() -> PayTestSupport.content(cashier) != null);
        assertTrue(t.results.isEmpty());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void longPasswordThenSmsAsSecondStepPays() throws Exception {
        // Requiring PAY_PASSWORD and then SMS makes the first screen PayPwdFragment, for the long
        // password.
        t.server.pay.verifyItem = "PAY_PASSWORD,SMS";
        t.server.pay.payable = true;
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayPwdFragment && PayTestSupport.content(cashier).getView() != null);
        ((TextView) PayTestSupport.content(cashier).getView().findViewById(R.id.et_paypwd_input_pwd)).setText("123456");
        PayTestSupport.content(cashier).getView().findViewById(R.id.btn_done).performClick();

        // The SMS screen is used once the server has created the code, which the test then types
        // back.
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof VerifySmsFragment && t.server.pay.lastSmsCode != null);
        ((TextView) PayTestSupport.content(cashier).getView().findViewById(R.id.et_risk_sms)).setText(t.server.pay.lastSmsCode);
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertTrue(t.results.get(0).isSuccess);
        JSONObject pay = t.server.pay.payRequests.get(0);
        // The request records sms as its challenge and keeps the verify list in the order it was
        // given.
        assertEquals("sms", pay.getString("challengeType"));
        assertEquals("[\"PAY_PASSWORD\",\"SMS\"]", pay.getJSONArray("baseVerifyItemList").toString());
    }

    @Test
    public void shortBalanceIsCombinedWithACardAndVerifiedOnTheLaterStepScreen() throws Exception {
        // A 5.00 balance cannot cover the order, so the cashier combines it with card qp1 and
        // opens VerifyShortyFragment for the later step.
        t.server.pay.balance = "5.00";
        t.server.pay.cards.add(new JSONObject().put("quickPayId", "qp1").put("bankName", "招商银行").put("cardNoTail", "1234"));
        t.server.pay.payable = true;
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof VerifyShortyFragment && PayTestSupport.content(cashier).getView() != null);
        // The card part is 7.50. Since the whole 5.00 balance is spent, as the 0.00 left
        // afterwards shows, the order comes to 12.50.
        assertEquals("7.50", PayData.combineGetPayAmount.displayQuickPayAmount);

        ((GridPasswordView) PayTestSupport.content(cashier).getView().findViewById(R.id.gpv_risk_shorty)).appendPassword("123456");
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertTrue(t.results.get(0).isSuccess);
        JSONObject pay = t.server.pay.payRequests.get(0);
        assertEquals("balanceCombinePay", pay.getString("payMethod"));
        assertEquals("qp1", pay.getString("quickPayId"));
        assertEquals("0.00", t.server.pay.balance);
    }

    @Test
    public void verifyItemsAskedPerMethodAndABlockedMethodShowsTheBlockScreen() throws Exception {
        // verifyItemsByQuery makes the cashier ask for the verify items of each method, and the
        // failure code makes the balance method come back blocked.
        t.server.pay.verifyItemsByQuery = true;
        t.server.pay.verifyItemsFailure = "017001";
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayBlockFragment && PayTestSupport.content(cashier).getView() != null);
        assertEquals("账户余额", ((TextView) PayTestSupport.content(cashier).getView().findViewById(R.id.tv_paymethod)).getText().toString());

        // Confirming on the block screen only shows the alertError dialog; the business does not
        // end.
        PayTestSupport.content(cashier).getView().findViewById(R.id.btn_done).performClick();
        PayTestSupport.await(() -> cashier.getSupportFragmentManager().findFragmentByTag("alertError") != null);
        assertTrue(t.results.isEmpty());

        // Once the failure is cleared, asking again for the current method leads to the
        // short-password screen.
        t.server.pay.verifyItemsFailure = null;
        cashier.gotoCurrentPayByQueryVerifyItem();
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayShortyFragment);
    }
}
