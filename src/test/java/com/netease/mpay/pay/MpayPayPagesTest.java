/*
 * Opens the e-card web, QR code, QR code pay and link pay pages directly with an order and
 * channel. Each test checks what the page shows, what it asks the pay server for, and the result
 * it finishes with. The QR pages poll the server, so tests advance the main looper's clock with
 * advanceUntil or idleFor and count polls by path in getCalls. Phone-side code states are set on
 * the server through MpayQrPhone, and payment through MpayPayBilling. setUp also initialises
 * SdkContext with the support's config.
 */
package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.netease.mpay.pay.MpayPayTestSupport.advanceUntil;
import static com.netease.mpay.pay.MpayPayTestSupport.assertResult;
import static com.netease.mpay.pay.MpayPayTestSupport.resultOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.os.SystemClock;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.yyslscn.stubs.MpayPayBilling;
import com.netease.yyslscn.stubs.MpayPayHandler;
import com.netease.yyslscn.stubs.MpayQrPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;

/**
 * The e-card web and QR channel pages, each started from the game's pay call: the
 * channel chosen on the checkstand, whose dispatch the pay result page runs, against the pay server stand-in; each ends with the channel
 * result its starter gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayPayPagesTest {
    private MpayPayTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MpayPayTestSupport();
        // The game's SDK init: tasks handed no server address (the QR status poll) use its config.
        SdkContext.getInstance().init(support.game, MpayPayTestSupport.GAME, "key", support.config());
    }

    @After
    public void tearDown() throws Exception {
        support.server.stop();
        MpayPayTestSupport.resetStatics();
        // Clearing the SdkContext key and config after each test keeps the next test from starting
        // with this test's config.
        SdkContext.getInstance().init(support.game, MpayPayTestSupport.GAME, null, null);
    }

    /** The QR code pay page, which no dispatch picks (QR channels go to QrCodePayActivity): the QR channel's request sent to it. */
    private MpayPayActivity openQrCodePayPage(MpayPayHandler.Order order, String channelId) throws Exception {
        // The extra sets the request target to QrCodePayPage's ordinal, so the page opened is the
        // QR code pay page rather than the one the channel would get.
        return support.open(ActivityLauncher.ActivityTarget.QrCodePayPage, order, channelId,
                request -> request.putExtra("mpay__pay_request_target", ActivityLauncher.ActivityTarget.QrCodePayPage.ordinal()));
    }

    /** E-card web page: the pay server's page for the account's order; the page's closeWindow goes to the order result. */
    @Test
    public void ecardWebPageShowsTheServersPageForTheOrder() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "ecard");
        // The page's title is the channel id, and its WebView loads the server's ecard page with
        // the order id as order_id.
        final MpayPayActivity host = support.open(ActivityLauncher.ActivityTarget.EcardPayActivity, order, "ecard");
        assertEquals("ecard", ((TextView) host.findViewById(R.id.netease_mpay__title_text)).getText().toString());
        WebView webView = host.findViewById(R.id.netease_mpay__link_pay_webview);
        // getLastLoadedUrl is what the shadow WebView recorded; Robolectric loads nothing, so the
        // test fetches the page itself below.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(support.server.getUrl() + "/mpay/pay/web/ecard?"));
        assertEquals(order.id, Uri.parse(url).getQueryParameter("order_id"));
        // Fetching that address over HTTP shows the server serves it: status 200 and a title built
        // from the product name and price, Gems and 6.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // The \A delimiter matches only the start of input, so next() returns the whole body as
        // one token.
        try (Scanner in = new Scanner(page.getInputStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("<title>Gems 6</title>"));
        }

        // The page's script bridge is registered under the name mpay, and closeWindow is called
        // through reflection as the page's script would call it. setAccessible lets the call
        // through even where the bridge class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("mpay");
        Method closeWindow = bridge.getClass().getMethod("closeWindow");
        closeWindow.setAccessible(true);
        closeWindow.invoke(bridge);
        MpayPayTestSupport.idleUntil(host::isFinishing);
        // Code 2 with no payment result is the order-result answer the close leads to.
        assertResult(host, 2, null);
    }

    /** QR code: the server's code image for the channel is shown, the result is polled (unpaid: the page waits) until the order is paid. */
    @Test
    public void qrCodePageShowsTheServersCodeAndPollsUntilPaid() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "weixinpayqr");
        // The dispatch maps weixinpayqr to QrCodePayActivity, the page opened below.
        assertEquals(ActivityLauncher.ActivityTarget.QrCodePayActivity, ChannelUtils.getChannelActivityTarget("weixinpayqr", true));
        final MpayPayActivity host = support.open(ActivityLauncher.ActivityTarget.QrCodePayActivity, order, "weixinpayqr");
        final ImageView code = host.findViewById(R.id.netease_mpay__img_qr_code);
        // The code image arrives from the server after the page opens, so its visibility is waited
        // for before the bitmap is read.
        MpayPayTestSupport.idleUntil(() -> code.getVisibility() == View.VISIBLE);
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
        assertEquals("¥6", ((TextView) host.findViewById(R.id.netease_mpay__price)).getText().toString());
        assertEquals("WeChat", ((TextView) host.findViewById(R.id.netease_mpay__scan_app)).getText().toString());
        assertEquals("weixinpayqr", ((TextView) host.findViewById(R.id.netease_mpay__action_title)).getText().toString());

        // Two confirm calls while the order is unpaid show the poll repeating while the page stays
        // open.
        advanceUntil(() -> Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/confirm") >= 2);
        assertFalse(host.isFinishing());

        MpayPayBilling.markPaid(support.server.pay, order.id);
        advanceUntil(() -> host.isFinishing());
        assertResult(host, 0, PaymentResult.SUCCESS);
    }

    /** QR code pay page: the prepared code and icon with the app that scans it; back asks first (staying keeps polling); paid ends with success. */
    @Test
    public void qrCodePayPageShowsThePreparedCodeAndEndsWhenPaid() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipayqr");
        final MpayPayActivity host = openQrCodePayPage(order, "alipayqr");
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_qrcode_scan) != null
                && host.findViewById(R.id.netease_mpay__pay_qrcode_scan).getVisibility() == View.VISIBLE);
        assertNotNull(((BitmapDrawable) ((ImageView) host.findViewById(R.id.netease_mpay__img_qr_code)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, host.findViewById(R.id.netease_mpay__icon_qr_code).getVisibility());
        assertEquals("Alipay", ((TextView) host.findViewById(R.id.netease_mpay__scan_app)).getText().toString());
        assertEquals("Scan to pay", ((TextView) host.findViewById(R.id.netease_mpay__title_text)).getText().toString());
        // Waiting for the first qrcode_status request makes sure polling has begun before back is
        // pressed.
        MpayPayTestSupport.idleUntil(() -> support.server.pay.getCalls().contains("/mpay/pay/qrcode_status"));

        host.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button keeps the page: the dialog closes once the looper runs, the page
        // stays open, and polling goes on to see the payment.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertFalse(host.isFinishing());

        MpayPayBilling.markPaid(support.server.pay, order.id);
        advanceUntil(() -> host.isFinishing());
        assertResult(host, 0, PaymentResult.SUCCESS);
        assertEquals("Paid: return to the game to get your item", resultOf(host).message);
    }

    /** The QR code pay page's poller: scanned shows the scanned panel; expired stops and offers a refresh, which prepares a new code; a failed payment ends the page. */
    @Test
    public void qrCodePayPageFollowsTheScannedExpiredAndFailedStates() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "alipayqr");
        final MpayPayActivity host = openQrCodePayPage(order, "alipayqr");
        MpayPayTestSupport.idleUntil(() -> support.server.pay.getCalls().contains("/mpay/pay/qrcode_status"));

        // scan, expire, reset and fail set the order's code state on the server. The next
        // qrcode_status poll reads each state, and advanceUntil drives those polls.
        MpayQrPhone.scan(support.server.pay, order.id);
        advanceUntil(() -> host.findViewById(R.id.netease_mpay__pay_qrcode_scanned).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, host.findViewById(R.id.netease_mpay__pay_qrcode_scan).getVisibility());

        MpayQrPhone.expire(support.server.pay, order.id);
        advanceUntil(() -> host.findViewById(R.id.netease_mpay__pay_qrcode_expired).getVisibility() == View.VISIBLE);
        assertEquals("The QR code has expired", ((TextView) host.findViewById(R.id.netease_mpay__result_text)).getText().toString());
        // Polls are counted, then 4.5 s of main-looper time is advanced; an unchanged count shows
        // the expired state stopped polling.
        int polls = Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/qrcode_status");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(polls, Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/qrcode_status"));

        MpayQrPhone.reset(support.server.pay, order.id);
        SystemClock.sleep(600);
        host.findViewById(R.id.netease_mpay__refresh).performClick();
        MpayPayTestSupport.idleUntil(() -> host.findViewById(R.id.netease_mpay__pay_qrcode_scan).getVisibility() == View.VISIBLE);
        // There are 2 prepare calls: one when the page opened and one for the refresh.
        assertEquals(2, Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/prepare"));

        MpayQrPhone.fail(support.server.pay, order.id);
        advanceUntil(host::isFinishing);
        // A failed code state ends the page with code 1 and PAY_CHANNEL_ERROR, along with its
        // failure message, without waiting for back.
        assertResult(host, 1, PaymentResult.PAY_CHANNEL_ERROR);
        assertEquals("The payment failed: return to the game and order again", resultOf(host).message);
    }

    /** Leaving the QR code pay page: the confirmation's exit stops the polling and goes back to the game. */
    @Test
    public void qrCodePayPageExitStopsPollingAndGoesBackToTheGame() throws Exception {
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "weixinpayqr");
        final MpayPayActivity host = openQrCodePayPage(order, "weixinpayqr");
        MpayPayTestSupport.idleUntil(() -> support.server.pay.getCalls().contains("/mpay/pay/qrcode_status"));
        SystemClock.sleep(600);
        // The title's close button asks for confirmation; the positive button leaves, finishing
        // toward GAME with USER_CANCEL.
        host.findViewById(R.id.netease_mpay__title_close).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        assertEquals(ChannelResultData.Destination.GAME, resultOf(host).destination);
        assertEquals(PaymentResult.USER_CANCEL, resultOf(host).paymentResult);

        // After leaving, 4.5 s of looper time, a real 200 ms for work on other threads, and a
        // final idle must add no qrcode_status request.
        int polls = Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/qrcode_status");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(polls, Collections.frequency(support.server.pay.getCalls(), "/mpay/pay/qrcode_status"));
    }

    /**
     * Link pay (weixinpay's page on LinkPayActivity): the server's redirect page loads behind a
     * loading dialog; back asks first; the pay app's address the page goes on to is handed to the
     * outside app, and the page coming back ends at the order result, which finds out the payment.
     */
    @Test
    public void linkPayHandsTheReturnUrlToTheOutsideAppAndEndsWhenBack() throws Exception {
        // Installing a package under the app's package name lets the weixinpay channel go on to
        // its page instead of refusing as uninstalled.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(support.game.getPackageManager()).installPackage(weixin);
        MpayPayHandler.Order order = support.server.pay.createOrder(support.account.uid, "Gems", "6", "weixinpay");
        assertEquals(ActivityLauncher.ActivityTarget.LinkPayActivity, ChannelUtils.getChannelActivityTarget("weixinpay", true));
        final MpayPayActivity host = support.open(ActivityLauncher.ActivityTarget.LinkPayActivity, order, "weixinpay");
        final WebView webView = host.findViewById(R.id.netease_mpay__link_pay_webview);
        // The redirect address loads after the page starts, so the shadow's last loaded url is
        // waited for.
        MpayPayTestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(support.server.getUrl() + "/mpay/pay/web/redirect?order_id=" + order.id));
        assertEquals("weixinpay", ((TextView) host.findViewById(R.id.netease_mpay__title_text)).getText().toString());
        // The loading dialog is up while the redirect page loads; it is checked again once the app
        // address has been handed off.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        host.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The payment may not be finished. Leave this page?", shadowOf(quit).getMessage().toString());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isFinishing());

        // The page sends the browser on to the pay app's address.
        String appUrl;
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            String html = in.useDelimiter("\\A").next();
            appUrl = html.substring(html.indexOf("weixin://"), html.indexOf("');"));
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // shouldOverrideUrlLoading returns false for an ordinary server address, leaving it to the
        // WebView. It returns true for the app address, which is started as an ACTION_VIEW intent
        // instead.
        assertFalse(client.shouldOverrideUrlLoading(webView, support.server.getUrl() + "/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, appUrl));
        Intent app = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(appUrl, app.getDataString());
        // Handing off the app address also dismisses the loading dialog, while the page stays open
        // to wait for the user's return.
        assertFalse(loading.isShowing());
        assertFalse(host.isFinishing());

        // Regaining window focus is what this page takes as the return from the pay app. It then
        // finishes with code 2 and no payment result, which is the order-result answer.
        host.onWindowFocusChanged(true);
        assertTrue(host.isFinishing());
        assertResult(host, 2, null);
    }
}
