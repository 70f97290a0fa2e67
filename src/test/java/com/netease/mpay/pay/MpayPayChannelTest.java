package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.netease.mpay.pay.MpayPayTestSupport.assertResult;
import static com.netease.mpay.pay.MpayPayTestSupport.resultOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;
import com.ss.android.dypay.api.DyPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The channel pages, each started from the game's pay call: the channel chosen on the checkstand,
 * whose dispatch the pay result page runs, against
 * the pay server stand-in and the channel SDKs' stand-ins; each ends with the channel result its
 * starter gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayPayChannelTest {
    private MpayPayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
        resetChannels();
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
        resetChannels();
    }

    private static void resetChannels() {
        PayTask.paidTrades.clear();
        DyPay.paidOrders.clear();
        DyPay.setAppId(null);
        NEPAggregatePay.paidInfos.clear();
        MPayBridge.getInstance().setCloudExecutor(null);
        ControllerRouter.destroyAll();
        BaseData.resetInitData();
        BaseData.resetCacheData();
        CoreData.biz = null;
    }

    /** Alipay: the order info from the server goes to payV2; 6001 (left unpaid) fails, 9000 succeeds. */
    @Test
    public void alipayPaysTheServersOrderInfoAndReportsTheResultStatus() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipay");
        final MpayPayActivity unpaid = support.open(ActivityLauncher.ActivityTarget.AlipayActivity, order, "alipay");
        MpayPayTestSupport.idleUntil(unpaid::isFinishing);
        assertResult(unpaid, 1, PaymentResult.PAY_CHANNEL_ERROR);

        PayTask.paidTrades.add(order.id);
        final MpayPayActivity paid = support.open(ActivityLauncher.ActivityTarget.AlipayActivity, order, "alipay");
        MpayPayTestSupport.idleUntil(paid::isFinishing);
        assertResult(paid, 0, PaymentResult.SUCCESS);
    }

    /** A cloud-game host pays Alipay in its place: the order info goes to its executor, whose answer is read for the result status. */
    @Test
    public void alipayInCloudModePaysThroughTheHostsExecutor() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipay");
        final java.util.List<org.json.JSONObject> commands = new java.util.ArrayList<>();
        MPayBridge.getInstance().setCloudExecutor((json, callback) -> {
            try {
                commands.add(new org.json.JSONObject(json));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            callback.invoke(0, "{\"result\":\"resultStatus={9000};memo={};result={}\"}");
        });
        final MpayPayActivity host = support.open(ActivityLauncher.ActivityTarget.AlipayActivity, order, "alipay");
        MpayPayTestSupport.idleUntil(host::isFinishing);
        assertEquals("payAli", commands.get(0).getString("m"));
        assertTrue(commands.get(0).getString("order").contains("out_trade_no=" + order.id));
        assertResult(host, 0, PaymentResult.SUCCESS);
    }

    /** The wallet: the server's wallet order is put on the wallet SDK's bus and routed to its "pay" business. */
    @Test
    public void epayHandsTheWalletOrderToTheWalletSdkAndReportsItsResult() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "epay");
        final MpayPayActivity host = support.open(ActivityLauncher.ActivityTarget.EpayActivity, order, "epay");
        MpayPayTestSupport.idleUntil(() -> host.isFinishing() || ControllerRouter.getController("pay") != null);
        assertEquals("EP" + order.id, BaseData.getBus().orderId);
        assertEquals("bob@mail.com", BaseData.getBus().accountId);
        assertEquals(801, CoreData.biz.type());
        BaseController wallet = (BaseController) ControllerRouter.getController("pay");
        if (wallet == null) {
            // Without the wallet's pay business the router answers FC1002: the pay failed.
            assertResult(host, 1, PaymentResult.PAY_CHANNEL_ERROR);
        } else {
            assertFalse(host.isFinishing());
            wallet.deal(new BaseEvent("000000", "paid"));
            MpayPayTestSupport.idleUntil(host::isFinishing);
            assertResult(host, 0, PaymentResult.SUCCESS);
        }
    }

    /** Douyin: the server's app id and order info go to DyPay; "1" is a cancel, "0" a success. */
    @Test
    public void douyinPaysWithTheServersAppIdAndReportsTheResultCode() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "douyinpay");
        final MpayPayActivity left = support.open(ActivityLauncher.ActivityTarget.DouyinPayActivity, order, "douyinpay");
        MpayPayTestSupport.idleUntil(left::isFinishing);
        assertResult(left, 4, PaymentResult.USER_CANCEL);

        DyPay.paidOrders.add("out_order_no=" + order.id + "&total_amount=6");
        final MpayPayActivity paid = support.open(ActivityLauncher.ActivityTarget.DouyinPayActivity, order, "douyinpay");
        MpayPayTestSupport.idleUntil(paid::isFinishing);
        assertResult(paid, 0, PaymentResult.SUCCESS);
    }

    /** UnionPay without its app: the download dialog the server's order offers; paying anyway hands the pay info over, and focus back with no answer fails after 3 s. */
    @Test
    public void unionPayOffersTheAppAndFailsWhenFocusReturnsWithoutAnAnswer() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "unionpay");
        final MpayPayActivity host = support.open(ActivityLauncher.ActivityTarget.YunShanFuPayActivity, order, "unionpay");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Install UnionPay?", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(host.isFinishing());
        host.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(host.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(host.isFinishing());
        assertResult(host, 1, PaymentResult.PAY_CHANNEL_ERROR);
    }

    /** UnionPay with its app installed: the aggregate pay's answer is the result (left unpaid: failure; paid: success). */
    @Test
    public void unionPayWithTheAppReportsTheAggregatePayResult() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.unionpay";
        shadowOf(support.game.getPackageManager()).installPackage(app);
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "unionpay");
        NEPAggregatePay.paidInfos.add("tn=" + order.id + "&txnAmt=6");
        final MpayPayActivity host = support.open(ActivityLauncher.ActivityTarget.YunShanFuPayActivity, order, "unionpay");
        MpayPayTestSupport.idleUntil(host::isFinishing);
        assertResult(host, 0, PaymentResult.SUCCESS);
    }

    /**
     * Card: the game's ¥12 order (its checkstand with a result page) keeps the card page, whose
     * card channel lists the server's denominations covering the price; none chosen is refused; a
     * chosen one and the card go to the server, which pays nothing: the game hears the payment is
     * not known yet.
     */
    @Test
    public void cardPageListsTheServersDenominationsAndHandsTheCardToTheServer() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Crystal pack", "12", "mcard");
        final MpayPayActivity checkstand = MpayPayTestSupport.host(support.startPay(support.params(order, null, false, true)));
        MpayPayTestSupport.idleUntil(() -> checkstand.findViewById(R.id.netease_mpay__pay) != null);
        checkstand.findViewById(R.id.netease_mpay__pay).performClick();
        MpayPayTestSupport.ChannelRun run = new MpayPayTestSupport.ChannelRun(checkstand, ActivityLauncher.ActivityTarget.McardPayActivity);
        run.page.findViewById(R.id.netease_mpay__pay).performClick();
        assertEquals("Choose the card's denomination", ShadowToast.getTextOfLatestToast());

        RecyclerView prices = run.page.findViewById(R.id.netease_mpay__mcard_price_list);
        prices.measure(0, 0);
        prices.layout(0, 0, 1000, 1000);
        assertEquals(3, prices.getAdapter().getItemCount());
        prices.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) run.page.findViewById(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        ((EditText) run.page.findViewById(R.id.netease_mpay__mcard_card_num2)).setText("0000");
        SystemClock.sleep(600);
        run.page.findViewById(R.id.netease_mpay__pay).performClick();
        assertEquals(2, run.handBack().resultCode);
        assertEquals(2, resultOf(checkstand).resultCode);
        assertEquals(ChannelResultData.Destination.GAME, resultOf(checkstand).destination);
    }

    /** E-card deposit (from the deposit amount page of an order paid by e-card points): the account, balance and needed amount; an empty number is refused; the card goes to the server. */
    @Test
    public void ecardDepositShowsTheBalanceChecksTheCardAndHandsItToTheServer() throws Exception {
        MpayPayBilling.setBalance(support.server.pay, support.account.uid, 50);
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "ecard");
        order.depositChannels.add("ecard");
        final MpayPayActivity amountPage = MpayPayTestSupport.host(shadowOf(support.checkstand(order, "ecard")).getNextStartedActivityForResult().intent);
        // the balance has loaded: the page shows its amounts (and binds the e-card entry)
        MpayPayTestSupport.idleUntil(() -> amountPage.findViewById(R.id.netease_mpay__deposit_checkstand).getVisibility() == View.VISIBLE);
        amountPage.findViewById(R.id.netease_mpay__deposit_ecard_channel).performClick();
        final MpayPayActivity host = MpayPayTestSupport.host(shadowOf(amountPage).getNextStartedActivityForResult().intent);
        assertEquals("bob@mail.com", ((TextView) host.findViewById(R.id.netease_mpay__username)).getText().toString());
        assertEquals("50points", ((TextView) host.findViewById(R.id.netease_mpay__user_balance_amount)).getText().toString());
        assertEquals("The order needs 6 points", ((TextView) host.findViewById(R.id.netease_mpay__order_price_of_amount)).getText().toString());

        host.findViewById(R.id.netease_mpay__deposit).performClick();
        assertEquals("E-card number", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(R.id.netease_mpay__ecard_card_num1)).setText("EC-42");
        ((EditText) host.findViewById(R.id.netease_mpay__ecard_card_num2)).setText("secret");
        SystemClock.sleep(600);
        host.findViewById(R.id.netease_mpay__deposit).performClick();
        MpayPayTestSupport.idleUntil(host::isFinishing);
        assertResult(host, 2, null);
    }

    /** A channel page whose login the server no longer knows once paying began: Douyin ends as a logout, Alipay as unknown (with the message); a channel the order no longer offers fails. */
    @Test
    public void channelPagesEndOnAnExpiredLoginOrAChannelTheOrderLacks() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "douyinpay", "alipay", "epay");
        String token = support.account.token;
        final MpayPayActivity douyin = support.open(ActivityLauncher.ActivityTarget.DouyinPayActivity, order, "douyinpay",
                request -> support.account.token = "another-login");
        MpayPayTestSupport.idleUntil(douyin::isFinishing);
        assertResult(douyin, 3, PaymentResult.USER_LOGOUT);
        support.account.token = token;
        final MpayPayActivity alipay = support.open(ActivityLauncher.ActivityTarget.AlipayActivity, order, "alipay",
                request -> support.account.token = "another-login");
        MpayPayTestSupport.idleUntil(alipay::isFinishing);
        assertResult(alipay, 2, null);
        assertEquals("login expired", resultOf(alipay).message);

        support.account.token = token;
        final MpayPayActivity epay = support.open(ActivityLauncher.ActivityTarget.EpayActivity, order, "epay",
                request -> order.unavailable.add("epay"));
        MpayPayTestSupport.idleUntil(epay::isFinishing);
        assertResult(epay, 1, PaymentResult.PAY_CHANNEL_ERROR);
        assertEquals("epay can not pay this order", resultOf(epay).message);
    }
}
