/*
 * Tests three parts of the WebView module. First, the notice dialog that a page requests over the
 * JS bridge, in the activity form and in the float form over the game's content. Second, the
 * payment activity that injects a bridge script and hands a pay link to an external app. Third,
 * the per-channel, per-method host whitelist check run against the stub server. Notices are posted
 * as bridge messages built by notice(). Their dialog is waited for by pumping the main looper,
 * because the image loads on background threads.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.UniWeChatPayActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify.ChannelWhitelistVerify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** WEB-NOTICE, WEB-WXPAY and WEB-WHITELIST. */
@RunWith(RobolectricTestRunner.class)
public class NgWebViewPageTest extends NgWebViewTestBase {

    /**
     * Builds a gmbridge_show_notice message with the stub's image, a redirect URL and a delay of
     * 2. extra is pasted inside reqData, so it must start with a comma, as in
     * ",\"req_share_data\":{...}".
     */
    private String notice(String extra) {
        return "{\"methodId\":\"gmbridge_show_notice\",\"reqData\":{\"image_url\":\"" + server.url("/image/40x30.png")
                + "\",\"redirect_url\":\"" + server.url("/page/redirect") + "\",\"delay\":2" + extra + "}}";
    }

    /** The image loads on Glide's threads; the dialog shows once it is in and the delay is over. */
    private Dialog waitForNoticeDialog() throws InterruptedException {
        // The limit is 10 s of wall-clock time. Each round advances the looper's clock by 200 ms
        // so the delay can pass, then sleeps 20 ms of real time so the image threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("notice dialog not shown");
    }

    @Test
    public void activityNoticeShowsImageAfterDelayAndConfirmLoadsRedirectUrl() throws Exception {
        // isFloatView false opens the page as an activity started for result. The "{}" options in
        // the float test embed the page in the game's own content view instead.
        NgWebView.getInst().openWebView(game, server.url("/page/notice"), "{\"isFloatView\":false}");
        idle();
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        NgWebviewActivity page = Robolectric.buildActivity(NgWebviewActivity.class, intent).setup().get();
        UniWebView webView = find(page.getWindow().getDecorView(), UniWebView.class);

        ((NgWebviewActivity) shadowOf(webView).getJavascriptInterface("AndroidJSBridge")).postMsgToNative(notice(""));
        Dialog dialog = waitForNoticeDialog();
        android.view.View root = ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The dialog's root view carries the loaded image as a rounded drawable.
        assertTrue(root.getBackground() instanceof RoundedBitmapDrawable);

        // Tapping the image closes the dialog and loads the redirect URL in the page's WebView.
        root.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(server.url("/page/redirect"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void floatNoticeHandsShareDataToTheGameAndCloseOnlyDismisses() throws Exception {
        NgWebView.getInst().openWebView(game, server.url("/page/notice"), "{}");
        idle();
        UniWebView webView = find(game.findViewById(android.R.id.content), UniWebView.class);
        NgWebviewProxy2 bridge = (NgWebviewProxy2) shadowOf(webView).getJavascriptInterface("AndroidJSBridge");

        bridge.postMsgToNative(notice(",\"req_share_data\":{\"title\":\"share me\"}"));
        Dialog dialog = waitForNoticeDialog();
        android.view.View content = dialog.findViewById(android.R.id.content);
        ((android.view.ViewGroup) content).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(gameGot("share me"));
        assertEquals(server.url("/page/notice"), shadowOf(webView).getLastLoadedUrl());

        bridge.postMsgToNative(notice(""));
        dialog = waitForNoticeDialog();
        // The close button only dismisses; the loaded URL is unchanged.
        dialog.findViewById(R.id.oj_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(server.url("/page/notice"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void weChatPayPageInjectsBridgeAndHandsPayLinkToWeChat() throws Exception {
        String url = server.url("/page/wxpay");
        Intent intent = new Intent(game, UniWeChatPayActivity.class).putExtra("url", url);
        UniWeChatPayActivity pay = Robolectric.buildActivity(UniWeChatPayActivity.class, intent).setup().get();
        WebView web = find(pay.findViewById(R.id.main), WebView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Starting the page evaluates the whole bundled bridge script. The Scanner with delimiter
        // \A reads the asset in one piece for comparison.
        client.onPageStarted(web, url, null);
        try (InputStream in = game.getAssets().open("NTWKJSBridge.js")) {
            assertEquals(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), shadowOf(web).getLastEvaluatedJavascript());
        }

        // the pay scheme, spelt as UniWeChatPayActivity spells it
        String payLink = String.valueOf(new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'})
                + "prepayid=42";
        // With no payment app installed, the link produces the "not installed" toast and the pay
        // activity finishes.
        client.shouldOverrideUrlLoading(web, payLink);
        assertEquals(game.getString(R.string.ng_wv_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // After the app's package is installed, a new activity is needed to check the installed
        // case.
        shadowOf(game.getPackageManager()).installPackage(weChat);
        UniWeChatPayActivity pay2 = Robolectric.buildActivity(UniWeChatPayActivity.class, intent).setup().get();
        WebView web2 = find(pay2.findViewById(R.id.main), WebView.class);
        // The link is now consumed and opened as an ACTION_VIEW intent with the same data, and the
        // activity keeps running.
        assertTrue(shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, payLink));
        Intent started = shadowOf(pay2).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(payLink, started.getDataString());
        assertFalse(pay2.isFinishing());
    }

    /**
     * Runs the asynchronous check and waits up to 10 s for either callback. compareAndSet keeps
     * the first answer if both callbacks fire. Returns "allowed" or "refused".
     */
    private String verify(String channel, String methodId, String pageUrl) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> answer = new AtomicReference<>();
        ChannelWhitelistVerify.verifyChannelWhitelist(server.url("/whitelist"), channel, methodId, pageUrl,
                new MethodIDWhiteListVerifyCallback() {
                    @Override
                    public void onVerifySuccess() {
                        answer.compareAndSet(null, "allowed");
                        done.countDown();
                    }

                    @Override
                    public void onVerifyFailed() {
                        answer.compareAndSet(null, "refused");
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer.get();
    }

    @Test
    public void whitelistAllowsListedHostsPerChannelMethodAndRefusesOthers() throws Exception {
        // Hosts are allowed per channel and method. A leading "*." pattern matches subdomains, so
        // shop.pay.example passes for "pay".
        server.allow("wl_channel", "share", "127.0.0.1");
        server.allow("wl_channel", "pay", "*.pay.example");
        assertEquals("allowed", verify("wl_channel", "share", server.url("/page/a")));
        // A host not on the share list is refused even though the channel has entries.
        assertEquals("refused", verify("wl_channel", "share", "https://evil.example/page"));
        // another method of the channel is checked against its own list, not the cached one
        assertEquals("refused", verify("wl_channel", "pay", server.url("/page/a")));
        assertEquals("allowed", verify("wl_channel", "pay", "https://shop.pay.example/cart"));
    }
}
