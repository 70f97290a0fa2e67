/*
 * Tests the password-free pay business. start routes "passwdFreePay" for the test order, then
 * waits for CommonEntranceActivity to send its first wallet request, and the server flags set
 * before start decide which fragment appears. A paid order stops on the result page, an unpaid one
 * hands over to the common cashier, and an order over the limit shows the fail guide, whose retry
 * pays from the balance.
 */
package com.netease.epay.sdk.passwdfreepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayFailedGuideDialogFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.risk.WalletTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpayPasswdFreePayTest {
    private WalletTestSupport s;

    @Before
    public void setUp() throws Exception {
        s = new WalletTestSupport();
    }

    @After
    public void tearDown() {
        s.close();
    }

    private CommonEntranceActivity start() throws InterruptedException {
        ControllerRouter.route("passwdFreePay", s.game, ControllerJsonBuilder.getPasswdFreePayJson(WalletTestSupport.ORDER), s.results::add);
        CommonEntranceActivity page = s.started(s.game, CommonEntranceActivity.class);
        // The first wallet request shows the page has started its query, so the fake server's
        // answer is already on its way.
        WalletTestSupport.await(() -> !s.server.wallet.requests.isEmpty());
        return page;
    }

    /**
     * Waits until find sees a fragment of the type with its view created, then returns that
     * fragment.
     */
    private static <T extends Fragment> T dialog(CommonEntranceActivity page, Class<T> type) throws InterruptedException {
        WalletTestSupport.await(() -> find(page, type) != null);
        return find(page, type);
    }

    /**
     * Fragments without a view are skipped, so a caller can click inside the returned one at once.
     */
    private static <T extends Fragment> T find(CommonEntranceActivity page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void paidOrderShowsTheResultPageAndEndsWithSuccess() throws Exception {
        s.server.pay.payable = true;
        // showPayResult(true) is what makes a paid order stop on PayResultFragment instead of
        // ending straight away.
        EpayHelper.initAppConfig(new AppConfig.Builder().showPayResult(true).build());
        CommonEntranceActivity page = start();
        PayResultFragment result = dialog(page, PayResultFragment.class);
        result.getView().findViewById(com.netease.epay.sdk.base_pay.R.id.btn_confirm).performClick();
        assertEquals("000000", s.results.get(0).code);
        // The business result marks the order as paid password-free with isPasswdFreePay set to 1.
        assertEquals(1, ((JSONObject) s.results.get(0).obj).getInt("isPasswdFreePay"));
        assertTrue(s.server.pay.orders.isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void unpaidAnswerFallsBackToTheCommonCashier() throws Exception {
        // payable is left at its default here, which these tests treat as an unpaid answer; the
        // page shows a TitleMessageFragment tip.
        CommonEntranceActivity page = start();
        DialogFragment tip = dialog(page, com.netease.epay.sdk.base.ui.TitleMessageFragment.class);
        tip.getView().findViewById(com.netease.epay.sdk.base0.R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent cashier = shadowOf(page).getNextStartedActivity();
        // Confirming the tip starts PayingActivity and registers the "pay" controller, but no
        // result reaches the caller because the cashier now carries the business on.
        assertEquals(PayingActivity.class.getName(), cashier.getComponent().getClassName());
        assertTrue(ControllerRouter.getController("pay") != null);
        assertTrue(s.results.isEmpty());
    }

    @Test
    public void overTheLimitTheFailGuideRetriesByTheBalance() throws Exception {
        s.server.pay.payable = true;
        // Giving the order an amount of 80.00 sends the password-free attempt over the limit,
        // which brings up the guide dialog.
        s.server.pay.orders.put(WalletTestSupport.ORDER, "80.00");
        CommonEntranceActivity page = start();
        PasswdFreePayFailedGuideDialogFragment guide = dialog(page, PasswdFreePayFailedGuideDialogFragment.class);
        guide.getView().findViewById(com.netease.epay.sdk.base0.R.id.btn_right).performClick();
        WalletTestSupport.await(() -> !s.results.isEmpty());
        assertEquals("000000", s.results.get(0).code);
        // The retry paid from the balance leaves 20.00 on the server.
        assertEquals("20.00", s.server.pay.balance);
        // Index 1 is the second wallet request, which is the retry, and it must carry failRetry
        // set to true.
        assertTrue(s.server.wallet.requests.get(1).contains("\"failRetry\":true"));
    }
}
