/*
 * Tests account flows entered from the pay cashier, from adding a card and from password-free pay.
 * Each test routes a controller through ControllerRouter against the WalletTestSupport server
 * object, plays the user with AccountFlows, then checks the reported code and the server's
 * recorded state. Remote configs put on the server only take effect after syncConfigs, and
 * tearDown clears and syncs them again when a test set any. The cashier helpers watch which
 * PayShortyFragment fills the content slot, so a cashier reopened after a flow is told apart from
 * the one shown before it.
 */
package com.netease.epay.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The cashier's, the add-card's and the password-free pay's account businesses. */
@RunWith(RobolectricTestRunner.class)
public class EpayPasswordControllersTest {
    private static final String PAYER_MOBILE = "13800001234";
    private WalletTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // Synced configs are kept by the ConfigQuery instance beyond this test, so after a test
        // that pushed any, an empty sync leaves the next test without them; the sync must run
        // before close stops the server.
        if (!s.server.configs.isEmpty()) {
            s.server.configs.clear();
            syncConfigs();
        }
        s.close();
    }

    /** The remote configs, fetched as device registration does. */
    private void syncConfigs() throws InterruptedException {
        boolean[] synced = new boolean[1];
        // The callback only raises the flag, and await polls it while idling the main looper,
        // where the answer is delivered.
        ConfigQuery.getInstance().sync(s.game, new JsonBuilder().addNoSession().build(), cfg -> synced[0] = true);
        WalletTestSupport.await(() -> synced[0]);
    }

    private String code(String mobile) throws InterruptedException {
        // Codes are sent asynchronously after an SMS step appears, so this waits until the server
        // object has one recorded for the mobile.
        WalletTestSupport.await(() -> s.server.account.sentCodes.containsKey(mobile));
        return s.server.account.sentCodes.get(mobile);
    }

    /** The cashier of the pay, once it shows the six-digit password (another page than before). */
    private ActivityController<PayingActivity> cashier() throws Exception {
        ControllerRouter.route("pay", s.game, new JSONObject(), s.results::add);
        // Claims the start the pay controller recorded on the game activity; shorty with null then
        // waits until the six-digit password fragment has its view.
        ActivityController<PayingActivity> c = Robolectric.buildActivity(PayingActivity.class, shadowOf(s.game).getNextStartedActivity()).setup();
        shorty(c.get(), null);
        return c;
    }

    private static Fragment shorty(PayingActivity cashier, Fragment before) throws InterruptedException {
        Fragment[] now = new Fragment[1];
        // Requires a fragment other than before by identity, so a cashier reopened with a new
        // PayShortyFragment is not confused with the one already there, and requires its view to
        // exist so tests can click into it.
        WalletTestSupport.await(() -> (now[0] = WalletTestSupport.content(cashier)) instanceof PayShortyFragment
                && now[0] != before && now[0].getView() != null);
        return now[0];
    }

    /** The cashier started again (CLEAR_TOP), as Android brings it back. */
    private static Fragment reopened(ActivityController<PayingActivity> c) throws InterruptedException {
        // The current fragment is captured before the new intent is delivered, so shorty can wait
        // for the replacement rather than return the old one.
        Fragment before = WalletTestSupport.content(c.get());
        WalletTestSupport.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        // newIntent delivers the restart the flow recorded on the cashier to the same activity
        // instance, instead of building a second cashier.
        c.newIntent(shadowOf(c.get()).getNextStartedActivity());
        return shorty(c.get(), before);
    }

    @Test
    public void forgottenPasswordInTheCashierIsResetAndTheCashierPaysWithTheNewOne() throws Exception {
        ActivityController<PayingActivity> c = cashier();
        WalletTestSupport.content(c.get()).getView().findViewById(R.id.tvForgetPwd).performClick();
        CommonEntranceActivity flow = AccountFlows.entrance(c.get());
        AccountFlows.code(flow, code(PAYER_MOBILE));
        AccountFlows.pwd(flow, "设置支付密码", "975310");
        AccountFlows.pwd(flow, "再次输入支付密码", "975310");
        // The flow reopens the cashier once the password is set twice, and the flow page is then
        // finishing.
        Fragment shorty = reopened(c);
        assertTrue(flow.isFinishing());

        // payable is switched on only now, so only the pay with the new password is accepted; the
        // order is then gone from the server.
        s.server.pay.payable = true;
        ((GridPasswordView) shorty.getView().findViewById(R.id.et_payshorty_pwd)).appendPassword("975310");
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        assertTrue(s.server.pay.orders.isEmpty());
    }

    @Test
    public void theCashierSwitchesToAnAccountThatPaidBeforeThenToTheOneTheUserChoosesAndPaysWithIt() throws Exception {
        // Two accounts can be bound but only the first has paid before, and quick switching is
        // turned on through the remote config, which syncConfigs makes visible before the cashier
        // opens.
        s.server.pay.bindAccounts.add(new JSONObject().put("toBindAccount", "other@163.com").put("toBindAccountName", "另一账号"));
        s.server.pay.bindAccounts.add(new JSONObject().put("toBindAccount", "third@163.com").put("toBindAccountName", "第三账号"));
        s.server.account.paidAccounts.add("other@163.com");
        s.server.configs.put("EP_SDK_AOS_Switch_Account_Config", new JSONObject().put("enableQuickSwitch", true));
        syncConfigs();

        ActivityController<PayingActivity> c = cashier();
        // Opening the cashier already switched to the account that paid before, and the bus order
        // id becomes ORDER, an @ sign, and that account's id.
        assertEquals(WalletTestSupport.ORDER + "@other@163.com", BaseData.getBus().orderId);
        View switchRow = WalletTestSupport.content(c.get()).getView().findViewById(R.id.tv_switch_account_arrow);
        assertEquals(View.VISIBLE, switchRow.getVisibility());

        switchRow.performClick();
        CommonEntranceActivity flow = AccountFlows.entrance(c.get());
        // The switch step takes the chosen account as text and then asks for an SMS code sent to
        // the payer's mobile.
        AccountFlows.text(flow, "切换付款账号", "third@163.com");
        AccountFlows.code(flow, code(PAYER_MOBILE));
        Fragment shorty = reopened(c);
        assertEquals("third@163.com", BaseData.getBus().accountId);

        s.server.pay.payable = true;
        ((GridPasswordView) shorty.getView().findViewById(R.id.et_payshorty_pwd)).appendPassword("123456");
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        // The last pay request carries ORDER suffixed with the chosen account, the same rule as
        // the automatic switch above.
        JSONObject paid = s.server.pay.payRequests.get(s.server.pay.payRequests.size() - 1);
        assertEquals(WalletTestSupport.ORDER + "@third@163.com", paid.getString("orderId"));
        // the switched account's pay joins the accounts a later pay switches to
        WalletTestSupport.await(() -> "third@163.com".equals(s.server.account.paidAccounts.get(0)));
    }

    @Test
    public void theGamesNextOrderAfterASwitchedAccountsPayIsItsOwnWithItsOwnAccount() throws Exception {
        s.server.pay.bindAccounts.add(new JSONObject().put("toBindAccount", "other@163.com").put("toBindAccountName", "另一账号"));
        s.server.account.paidAccounts.add("other@163.com");
        s.server.configs.put("EP_SDK_AOS_Switch_Account_Config", new JSONObject().put("enableQuickSwitch", true));
        syncConfigs();
        s.server.pay.payable = true;
        ((GridPasswordView) WalletTestSupport.content(cashier().get()).getView().findViewById(R.id.et_payshorty_pwd)).appendPassword("123456");
        WalletTestSupport.await(() -> !s.results.isEmpty());
        // The first pay's result reports the bare ORDER, without the account suffix the bus
        // carried during the pay.
        assertEquals(WalletTestSupport.ORDER, ((JSONObject) s.results.get(0).obj).getString("orderId"));

        // the game's next order, handed as the first one
        s.server.pay.orders.put("O20261502", "30.00");
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = "O20261502";
        bus.accountId = "payer@163.com";
        BaseData.updateDataBus(bus);
        // isShowPaymentDetail makes the pay controller start OrderInfoActivity, whose amount must
        // be the 30.00 of the new order; the server recorded an empty cookie on the order query,
        // so nothing from the switched account's pay was sent with it.
        ControllerRouter.route("pay", s.game, new JSONObject().put("isShowPaymentDetail", true), s.results::add);
        OrderInfoActivity details = s.started(s.game, OrderInfoActivity.class);
        TextView amount = details.findViewById(R.id.tv_order_amount);
        WalletTestSupport.await(() -> amount.getText().length() > 0);
        assertEquals("30.00", amount.getText().toString());
        assertEquals("", s.server.cookies.get("query_order_info.htm"));
    }

    @Test
    public void aCardBoundWithoutPasswordSetsTheFirstOne() throws Exception {
        s.server.wallet.hasShortPwd = false;
        // Card type 3 is routed while the server reports no short password, so finishing the card
        // must lead into setting the first one.
        ControllerRouter.route("card", s.game, new JSONObject().put("type", 3), s.results::add);
        AddCardActivity page = s.started(s.game, AddCardActivity.class);
        WalletTestSupport.await(() -> s.server.wallet.requests.stream().anyMatch(r -> r.startsWith("get_account_info.htm")));
        // Idles the main looper for about 300 ms in 10 ms steps so the page finishes handling the
        // account-info answer before the broadcast; there is no single condition to await here.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The local broadcast with a quickPayId ends the one-key add-card step; idleFor runs the
        // main looper's tasks scheduled up to 300 ms ahead so the entrance start is recorded.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("action_one_key_add_card_finish").putExtra("quickPayId", "QP-7"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        CommonEntranceActivity flow = AccountFlows.entrance(page);
        AccountFlows.pwd(flow, "设置支付密码", "112233");
        AccountFlows.pwd(flow, "再次输入支付密码", "112233");
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        // The result object is a CardActivityEvent flagged isSetPsw, and the server stored the MD5
        // digest of the entered password.
        assertTrue(((CardActivityEvent) s.results.get(0).obj).isSetPsw);
        assertEquals(DigestUtil.getMD5("112233"), s.server.pay.payPasswordMd5);
    }

    @Test
    public void aPasswordFreePayOverTheLimitRaisesItAsOfferedAndPays() throws Exception {
        s.server.pay.payable = true;
        // The order is raised to 80.00 with an upgrade limit of 100.00; the 50.00 shown in the
        // offer is not set here, so it comes from the server object's own limit.
        s.server.pay.orders.put(WalletTestSupport.ORDER, "80.00");
        s.server.account.passwdFreeUpgradeLimit = "100.00";
        ControllerRouter.route("passwdFreePay", s.game, ControllerJsonBuilder.getPasswdFreePayJson(WalletTestSupport.ORDER), s.results::add);
        CommonEntranceActivity page = s.started(s.game, CommonEntranceActivity.class);
        View offer = AccountFlows.step(page, "本次支付超出免密支付额度50.00元，是否将额度提升至100.00元？");
        // Accepting the offer with btn_right both raises the stored limit to 100.00 and pays the
        // order, removing it from the server.
        offer.findViewById(R.id.btn_right).performClick();
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        assertEquals("100.00", s.server.wallet.passwdFreeLimit);
        assertTrue(s.server.pay.orders.isEmpty());
    }
}
