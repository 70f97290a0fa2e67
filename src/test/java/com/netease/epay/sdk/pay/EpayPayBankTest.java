package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;
import com.netease.epay.sdk.pay.ui.WebPayFullFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import epay.bankapp.BankAppUtil;

@RunWith(RobolectricTestRunner.class)
public class EpayPayBankTest {
    private PayTestSupport t;
    private final List<FinanceRep> reps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        t = new PayTestSupport();
    }

    @After
    public void tearDown() {
        t.close();
    }

    private H5OnLineBankPayActivity bankPage() throws Exception {
        ControllerRouter.route("h5onlinebank", t.game, new JSONObject().put("bankId", "CMB"), t.results::add);
        H5OnLineBankPayActivity page = t.started(t.game, H5OnLineBankPayActivity.class);
        PayTestSupport.await(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.custom) != null);
        return page;
    }

    @Test
    public void onlineBankPageOfTheBankIsAskedShownAndItsResultEndsTheController() throws Exception {
        H5OnLineBankPayActivity page = bankPage();
        WebPayFullFragment web = (WebPayFullFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.custom);
        assertEquals("h5onlinebank", web.getType());
        assertEquals("http://" + t.server.getHost() + "/ebank/CMB?orderId=" + PayTestSupport.ORDER, web.getPostUrl());

        Hybrid.newHandler("cyberBankPayResult").handle("cyberBankPayResult", null, page,
                new JSONObject().put("code", "000000").put("msg", "支付成功"), reps::add);
        assertEquals(0, reps.get(0).code);
        assertTrue(t.results.get(0).isSuccess);
        assertTrue(page.isFinishing());
    }

    @Test
    public void bankAppBridgeAnswersByBankIdAndInstalledAppAndStartsTheAppWithItsToken() throws Exception {
        H5OnLineBankPayActivity page = bankPage();
        Hybrid.newHandler("payByBankApp").handle("payByBankApp", null, page, new JSONObject(), reps::add);
        assertEquals(3, reps.get(0).code);
        Hybrid.newHandler("payByBankApp").handle("payByBankApp", null, page, new JSONObject().put("availableAppBankId", "CCB"), reps::add);
        assertEquals(7, reps.get(1).code);

        PackageInfo bankApp = new PackageInfo();
        bankApp.packageName = BankAppUtil.bankAppPackage;
        shadowOf(page.getPackageManager()).installPackage(bankApp);
        Hybrid.newHandler("payByBankApp").handle("payByBankApp", null, page, new JSONObject().put("availableAppBankId", "CCB"), reps::add);
        PayTestSupport.await(() -> reps.size() == 3);
        assertEquals(0, reps.get(2).code);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.netease.epay.sdk.pay.ui.CCBPayResultActivity", started.getStringExtra("returnActivity"));
        assertEquals(32, started.getStringExtra("token").length());
    }
}
