/*
 * Tests the H5 payment strategy from request to result against a local cashier server that treats
 * only order W1 as paid. In each test the strategy starts the cashier activity from a plain game
 * activity, the test rebuilds that activity from the recorded intent, and CashierPages plays the
 * page's part. Every success or failure reaches the shared callback, and its results list is what
 * most assertions read. The cases cover the WeChat hand-off, the processor for each pay type,
 * invalid requests, load timeouts and cancellation.
 */
package com.netease.ntunisdk.paylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;
import com.netease.ntunisdk.paylib.h5.payments.H5PaymentProcessorFactory;
import com.netease.ntunisdk.paylib.strategy.H5PayStrategy;
import com.netease.yyslscn.R;
import com.netease.yyslscn.stubs.H5CashierServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5PayStrategyTest {
    private H5CashierServer server;
    private Activity game;
    private H5PayStrategy strategy;
    /**
     * Holds PaymentResult and ErrorResult objects in arrival order; tests cast each one by the
     * outcome they expect.
     */
    private final List<Object> results = new ArrayList<>();
    private final PaymentCallback callback = new PaymentCallback() {
        @Override
        public void onSuccess(PaymentResult result) {
            results.add(result);
        }

        @Override
        public void onFailure(ErrorResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // the order W1 counts as paid: only this test says so
        server = new H5CashierServer() {
            @Override
            protected boolean isPaid(String transid) {
                return "W1".equals(transid);
            }
        }.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        strategy = new H5PayStrategy(new PaymentConfig.Builder().setDebug(true).build());
    }

    @After
    public void tearDown() {
        strategy.release();
        server.stop();
    }

    private PaymentRequest<H5PayParams> order(String transid, long timeout, boolean doLoadFailCb) {
        // The transid extra is what the server's isPaid sees. The timeout is the cashier's
        // page-load limit in ms, and doLoadFailCb chooses whether running out of it ends the
        // payment with a failure.
        return new PaymentRequest<>(PaymentType.H5, new H5PayParams.Builder(server.url("/cashier"))
                .setLoadTimeout(timeout).setDoLoadFailCb(doLoadFailCb).addExtraParam("transid", transid).build());
    }

    private ActivityController<UniH5PayActivity> openCashier(PaymentRequest<H5PayParams> request) {
        strategy.pay(game, request, callback);
        // Robolectric does not start activities, it only records the intent, so the cashier is
        // built from that intent here.
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(UniH5PayActivity.class, started).setup();
    }

    @Test
    public void weixinPayGoesThroughTheWeChatAppAndReadsThePaidOrder() throws Exception {
        strategy.pay(game, order("W1", 3000, false), callback);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(UniH5PayActivity.class.getName(), started.getComponent().getClassName());
        // The intent carries the serialized request, the debug flag taken from PaymentConfig, and
        // a callback id for the cashier.
        assertNotNull(started.getSerializableExtra("h5_payment_request"));
        assertTrue(started.getBooleanExtra("isDebug", false));
        assertNotNull(started.getStringExtra("paymentCallbackId"));

        ActivityController<UniH5PayActivity> controller = Robolectric.buildActivity(UniH5PayActivity.class, started)
                .setup();
        UniH5PayActivity cashier = controller.get();
        // The WebView runs no page, so the test downloads the page the cashier loaded and finds
        // the weixin button's JSON itself.
        String page = CashierPages.fetch(shadowOf(CashierPages.webView(cashier)).getLastLoadedUrl());
        JSONObject pay = CashierPages.payButton(page, "weixin");

        // WeChat missing: the cashier says so and stays
        CashierPages.bridge(cashier).pay(pay.toString());
        // Idling runs the work the bridge call posted to the main thread, the toast included.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cashier.getString(R.string.paylib_pay_app_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cashier).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing com.tencent.mm in the shadow package manager is what lets the same bridge
        // call go on to the hand-off screen.
        shadowOf(cashier.getPackageManager()).installPackage(weChat);
        CashierPages.bridge(cashier).pay(pay.toString());
        shadowOf(Looper.getMainLooper()).idle();
        Intent handle = shadowOf(cashier).getNextStartedActivity();
        assertEquals(UniHandleUrlActivity.class.getName(), handle.getComponent().getClassName());
        assertEquals(pay.getString("pay_url"), handle.getStringExtra("url"));
        assertTrue(handle.getBooleanExtra("isWebviewTransparent", false));

        // the scheme url goes to the app; coming back closes the hand-off screen
        ActivityController<UniHandleUrlActivity> handler = Robolectric.buildActivity(UniHandleUrlActivity.class,
                handle).setup();
        Intent toApp = shadowOf(handler.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toApp.getAction());
        assertEquals(pay.getString("pay_url"), toApp.getDataString());
        // Pausing and resuming stands for leaving for WeChat and coming back, after which the
        // hand-off screen finishes.
        handler.pause().resume();
        assertTrue(handler.get().isFinishing());

        // Bringing the cashier back to the foreground leads to the result for W1. await keeps
        // running the looper because that result lands there from other threads. Code 0 with the
        // cashier finishing marks success.
        controller.pause().resume();
        CashierPages.await(() -> !results.isEmpty());
        assertEquals(0, ((PaymentResult) results.get(0)).getCode());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void factoryHasAProcessorPerPayTypeAndChecksTheirApps() {
        H5PaymentProcessorFactory factory = H5PaymentProcessorFactory.getInstance();
        String[] types = factory.getAllPaymentTypes();
        Arrays.sort(types);
        // Sorted so the assertion does not depend on the factory's order.
        assertEquals(Arrays.asList("alipay", "epay", "h5", "tenpay", "weixin"), Arrays.asList(types));

        // alipay passes with no app installed. tenpay passes only once the QQ package is present,
        // and weixin still fails because WeChat is not installed.
        assertTrue(factory.getProcessor("alipay").checkPaymentEnvironment(game));
        assertFalse(factory.getProcessor("tenpay").checkPaymentEnvironment(game));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(game.getPackageManager()).installPackage(qq);
        assertTrue(factory.getProcessor("tenpay").checkPaymentEnvironment(game));
        assertFalse(factory.getProcessor("weixin").checkPaymentEnvironment(game));
    }

    @Test
    public void anInvalidRequestStartsNoCashierWithOrWithoutCallback() {
        PaymentRequest<H5PayParams> noUrl = new PaymentRequest<>(PaymentType.H5, new H5PayParams.Builder("").build());
        // A null callback must not throw; the empty URL makes the request invalid, so no cashier
        // starts either time.
        strategy.pay(game, noUrl, null);
        assertNull(shadowOf(game).getNextStartedActivity());
        strategy.pay(game, noUrl, callback);
        assertNull(shadowOf(game).getNextStartedActivity());
        // The first call had no callback, so the only result comes from the second.
        assertEquals(ErrorCode.REQUEST_PARAMS_IS_NULL.getCode(), ((ErrorResult) results.get(0)).getCode());
    }

    @Test
    public void cashierLoadTimeoutEndsThePaymentOnlyWhenAskedTo() {
        UniH5PayActivity keeps = openCashier(order("K1", 1000, false)).get();
        UniH5PayActivity ends = openCashier(order("E1", 1000, true)).get();
        // Neither page ever loads under Robolectric, so advancing the main looper 1100 ms passes
        // both 1000 ms limits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertFalse(keeps.isFinishing());
        assertTrue(ends.isFinishing());
        // Only one result: the cashier without doLoadFailCb stays open and reports nothing.
        assertEquals(1, results.size());
        assertEquals(ErrorCode.H5_LOAD_FAIL.getCode(), ((ErrorResult) results.get(0)).getCode());
    }

    @Test
    public void backOrClosingThePageCancelsOnce() {
        UniH5PayActivity back = openCashier(order("B1", 3000, false)).get();
        back.onBackPressed();
        ActivityController<UniH5PayActivity> closed = openCashier(order("C1", 3000, false));
        // Closing from the page and then destroying the activity must still give a single cancel
        // for this order.
        CashierPages.bridge(closed.get()).close();
        shadowOf(Looper.getMainLooper()).idle();
        closed.pause().stop().destroy();

        assertTrue(back.isFinishing());
        // Two results for two orders shows that neither path reported twice.
        assertEquals(2, results.size());
        for (Object result : results) {
            assertEquals(ErrorCode.USER_CANCEL.getCode(), ((ErrorResult) result).getCode());
        }
    }
}
