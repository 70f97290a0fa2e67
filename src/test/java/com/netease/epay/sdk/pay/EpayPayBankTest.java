/*
 * Tests the online bank pay controller routed as "h5onlinebank". Its page hosts a
 * WebPayFullFragment that posts to the fake server's bank page, and hybrid bridge calls end the
 * pay. Three ways of ending are covered: the page's cyberBankPayResult call, the back key or a
 * blank bank id, and a bank app launched through payByBankApp whose return intent reaches
 * CCBPayResultActivity. After each of them the page is finishing and the controller is no longer
 * registered.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.CCBPayResultActivity;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;
import com.netease.epay.sdk.pay.ui.WebPayFullFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import epay.bankapp.BankAppUtil;

@RunWith(RobolectricTestRunner.class)
public class EpayPayBankTest {
    private PayTestSupport t;
    /**
     * Collects the answers from the direct payByBankApp calls in the order they come back.
     */
    private final List<FinanceRep> reps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        t = new PayTestSupport();
    }

    @After
    public void tearDown() {
        t.close();
    }

    private H5OnLineBankPayActivity bankPage(String bankId) throws Exception {
        ControllerRouter.route("h5onlinebank", t.game, new JSONObject().put("bankId", bankId), t.results::add);
        return t.started(t.game, H5OnLineBankPayActivity.class);
    }

    /**
     * The web fragment is added to android.R.id.custom asynchronously, so this waits for it before
     * casting.
     */
    private static WebPayFullFragment web(H5OnLineBankPayActivity page) throws Exception {
        PayTestSupport.await(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.custom) != null);
        return (WebPayFullFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.custom);
    }

    @Test
    public void onlineBankPageOfTheBankIsAskedShownAndItsResultCallEndsTheController() throws Exception {
        H5OnLineBankPayActivity page = bankPage("CMB");
        WebPayFullFragment web = web(page);
        assertEquals("h5onlinebank", web.getType());
        // The post URL is built from the server host, the bank id as a path segment, and the test
        // order id as orderId.
        assertEquals("http://" + t.server.getHost() + "/ebank/CMB?orderId=" + PayTestSupport.ORDER, web.getPostUrl());

        // The page reports the bank's result through the bridge; the bridge answers 0 and the
        // controller ends with success.
        PayTestSupport.bridge(web, "cyberBankPayResult", new JSONObject().put("code", "000000").put("msg", "支付成功"));
        assertEquals(0, PayTestSupport.answer(web).getInt("code"));
        assertTrue(t.results.get(0).isSuccess);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("h5onlinebank"));
    }

    @Test
    public void backOrAnUnknownBankEndsTheOnlineBankPayAndClosesItsPage() throws Exception {
        H5OnLineBankPayActivity page = bankPage("CMB");
        web(page);
        page.onBackPressed();
        assertEquals("FC0000", t.results.get(0).code);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("h5onlinebank"));

        // An empty bank id fails with 060011 without any user action, so the test waits for the
        // second result to arrive.
        H5OnLineBankPayActivity blank = bankPage("");
        PayTestSupport.await(() -> t.results.size() == 2);
        assertEquals("060011", t.results.get(1).code);
        assertTrue(blank.isFinishing());
        assertNull(ControllerRouter.getController("h5onlinebank"));
    }

    @Test
    public void bankAppBridgeStartsTheAppWithItsTokenAndTheAppsReturnEndsThePay() throws Exception {
        H5OnLineBankPayActivity page = bankPage("CMB");
        web(page);
        // Without availableAppBankId the handler answers code 3.
        Hybrid.newHandler("payByBankApp").handle("payByBankApp", null, page, new JSONObject(), reps::add);
        assertEquals(3, reps.get(0).code);
        // With a bank id given but no bank app installed, the answer is 7.
        Hybrid.newHandler("payByBankApp").handle("payByBankApp", null, page, new JSONObject().put("availableAppBankId", "CCB"), reps::add);
        assertEquals(7, reps.get(1).code);

        // Installing a package named BankAppUtil.bankAppPackage is enough for the handler to
        // launch the app and answer 0.
        PackageInfo bankApp = new PackageInfo();
        bankApp.packageName = BankAppUtil.bankAppPackage;
        shadowOf(page.getPackageManager()).installPackage(bankApp);
        Hybrid.newHandler("payByBankApp").handle("payByBankApp", null, page, new JSONObject().put("availableAppBankId", "CCB"), reps::add);
        PayTestSupport.await(() -> reps.size() == 3);
        assertEquals(0, reps.get(2).code);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.netease.epay.sdk.pay.ui.CCBPayResultActivity", started.getStringExtra("returnActivity"));
        // The launch intent carries a 32-character token and names CCBPayResultActivity as the
        // activity to return to.
        assertEquals(32, started.getStringExtra("token").length());

        // the bank app comes back with its answer
        Intent back = new Intent().setClassName(started.getStringExtra("returnPackage"), started.getStringExtra("returnActivity"))
                .putExtra("CCBPARAM", "SUCCESS=Y&ORDERID=" + PayTestSupport.ORDER);
        assertNotNull(page.getPackageManager().resolveActivity(back, 0));
        // Creating the return activity is enough to end the pay; no click is needed.
        Robolectric.buildActivity(CCBPayResultActivity.class, back).setup();
        assertTrue(t.results.get(0).isSuccess);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("h5onlinebank"));
    }
}
