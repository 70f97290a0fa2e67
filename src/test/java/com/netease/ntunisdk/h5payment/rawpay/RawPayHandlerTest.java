/*
 * Tests the raw H5 payment handler end to end against a local cashier stub started for each test,
 * with the game played by a bare Robolectric activity. Each test calls extendFunc with a method
 * name and JSON parameters, then drives whatever follows. For a pay call that is the started
 * cashier activity, its WebView, its JS bridge and its WebViewClient. For a preload call it is the
 * main looper's clock. Every answer to the game arrives through one callback that appends to a
 * shared list, and the assertions read that list.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.ntunisdk.paylib.CashierPages;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.yyslscn.stubs.H5CashierServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RawPayHandlerTest {
    private H5CashierServer server;
    private Activity game;
    /**
     * Each callback call becomes one entry in call order: methodId, the result JSON as a string,
     * the error code and the message. "Exactly once" checks compare this list's size.
     */
    private final List<Object[]> finished = new ArrayList<>();
    private final RawPayCallback callback = (methodId, result, code, msg) ->
            finished.add(new Object[]{methodId, result.toString(), code, msg});

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, stopped in tearDown, so URLs from one test never
        // reach another.
        server = new H5CashierServer().start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The handler is reached through a static accessor and is bound to this test's activity
        // before any extendFunc call. Cashier intents are then started from the game and can be
        // read back with shadowOf(game).
        RawPayHandler.getInst().init(game);
    }

    @After
    public void tearDown() {
        // The payment SDK is also reached statically, so it is released after every test before
        // the next setUp binds a new activity.
        UniPaymentSDK.getInstance().release();
        server.stop();
    }

    @Test
    public void rawH5PayOpensTheCashierAndReportsTheUnpaidOrder() throws Exception {
        // The test expects extra_params to reach the cashier in two ways: transid as a query
        // parameter (server.url("/cashier") + "?transid=T1") and gameid as a " gameid/g1 " token
        // in the WebView's user agent.
        JSONObject data = new JSONObject().put("cashier_url", server.url("/cashier")).put("load_timeout", 3000)
                .put("do_load_fail_cb", true).put("extra_params", new JSONObject().put("transid", "T1")
                        .put("gameid", "g1"));
        RawPayHandler.getInst().extendFunc("rawH5Pay", data, callback);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(UniH5PayActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the cashier activity
        // from that intent itself.
        UniH5PayActivity cashier = Robolectric.buildActivity(UniH5PayActivity.class, started).setup().get();
        WebView webView = CashierPages.webView(cashier);
        String cashierUrl = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.url("/cashier") + "?transid=T1", cashierUrl);
        assertTrue(webView.getSettings().getUserAgentString().contains(" gameid/g1 "));

        // the page's h5 button, then its pay page's link to the result
        JSONObject pay = CashierPages.payButton(CashierPages.fetch(cashierUrl), "h5");
        // The JS bridge call is made the way the page's h5 button would make it. Idling the main
        // looper lets the posted page load run before the loaded URL is checked.
        CashierPages.bridge(cashier).pay(pay.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pay.getString("pay_url"), shadowOf(webView).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(CashierPages.fetch(pay.getString("pay_url")));
        assertTrue(link.find());
        // The link comes from raw HTML, so &amp; is turned back into &. Calling onPageStarted with
        // it stands in for the WebView navigating to the result page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, link.group(1).replace("&amp;", "&"), null);

        // The answer may come after the page event, so the test waits for the first callback
        // instead of asserting at once.
        CashierPages.await(() -> !finished.isEmpty());
        assertEquals("rawH5Pay", finished.get(0)[0]);
        assertEquals("{}", finished.get(0)[1]);
        assertEquals(ErrorCode.PAYMENT_NOT_PAID.getCode(), finished.get(0)[2]);
        assertEquals("unpaid", finished.get(0)[3]);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void aRecreatedCashierStillAnswersTheGameOnce() throws Exception {
        RawPayHandler.getInst().extendFunc("rawH5Pay", new JSONObject().put("cashier_url", server.url("/cashier")), callback);
        ActivityController<UniH5PayActivity> cashier =
                Robolectric.buildActivity(UniH5PayActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        // recreate() destroys and rebuilds the cashier. The game must not be answered by the
        // destroy. The answer comes only from the later back press, once, as USER_CANCEL.
        cashier.recreate();
        assertTrue(finished.isEmpty());
        cashier.get().onBackPressed();
        assertEquals(1, finished.size());
        assertEquals(ErrorCode.USER_CANCEL.getCode(), finished.get(0)[2]);
    }

    @Test
    public void rawH5PreloadLoadsThePageWithoutTheCashierAndReportsItsTimeout() throws Exception {
        JSONObject data = new JSONObject().put("cashier_url", server.url("/cashier?transid=P1"))
                .put("load_timeout", 2000);
        RawPayHandler.getInst().extendFunc("rawH5Preload", data, callback);
        // A preload starts no activity and loads the page without showing the cashier.
        assertNull(shadowOf(game).getNextStartedActivity());

        // Robolectric's WebView never finishes a page, so the preload's time limit ends it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(finished.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, finished.size());
        assertEquals("rawH5Preload", finished.get(0)[0]);
        assertEquals(ErrorCode.H5_LOAD_FAIL.getCode(), finished.get(0)[2]);
    }

    @Test
    public void requestsWithoutUrlOrWithNonPositiveTimeoutAreRefused() throws Exception {
        // No cashier_url: refused without opening a page.
        RawPayHandler.getInst().extendFunc("rawH5Pay", new JSONObject().put("load_timeout", 1000), callback);
        // A load_timeout of 0 counts as non-positive. Both refusals come back synchronously as
        // UNKNOWN_ERROR with "invalid params", with no idling needed.
        RawPayHandler.getInst().extendFunc("rawH5Preload",
                new JSONObject().put("cashier_url", server.url("/cashier")).put("load_timeout", 0), callback);

        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, finished.size());
        for (Object[] f : finished) {
            assertEquals(ErrorCode.UNKNOWN_ERROR.getCode(), f[2]);
            assertEquals("invalid params", f[3]);
        }
    }
}
