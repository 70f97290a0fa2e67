/*
 * Runs the Weibo SDK's authorize flow from start to finish. setUp registers a WeiboAuthConfig with
 * an app key and the redirect URL. The test launches MpayLoginActivity at WeiboSsoLoginActivity,
 * waits for the SDK, and takes the intent the activity started for the SDK's WebActivity. It then
 * feeds that activity's WebView client a page finishing at the redirect URL, carrying a uid, an
 * expiry and an access token from ThirdPartyAuthority. The login then completes through the test
 * server, and the callback must receive the token the server's OAuth store holds for subject W42.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.mpay.auth.WeiboAuthConfig;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.ThirdPartyAuthority;
import com.sina.weibo.sdk.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * MPAY-LOGIN-WEIBO-SSO: the Weibo SDK's authorize (on its web page, as without the signed Weibo
 * app), then WeiboLoginTask.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayWeiboSsoLoginTest {
    /**
     * The config and the URL passed to onPageFinished are both built from this constant, so the
     * redirect the SDK expects and the one it sees always match.
     */
    private static final String REDIRECT = "https://api.weibo.com/oauth2/default.html";
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayOauthTestSupport.init(server.getUrl()).thirdPartyConfig.put(3, new WeiboAuthConfig("123456", REDIRECT));
        callback = new MpayLoginFrameTest.RecordingCallback();
    }

    @After
    public void tearDown() {
        server.stop();
        MpayOauthTestSupport.reset();
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it meets, or null if there
     * is none, so the test does not depend on WebActivity's layout.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void weiboAuthorizeEndsInTheGamesCallback() throws Exception {
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.WeiboSsoLoginActivity, new AuthCallbackIntentData(game, callback, null, false))).setup().get();
        // the SDK registers on its own thread; the page gives it 500 ms before authorizing
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The forty rounds of idling and 50 ms sleeps give the SDK's thread about two seconds of
        // real time; moving the looper clock 600 ms then passes the page's 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Weibo's authorize page redirects to the app's redirect URL with the token it issued
        Intent page = shadowOf(host).getNextStartedActivity();
        // Builds the SDK's WebActivity straight from the started intent, since Robolectric records
        // the intent but does not launch the activity.
        Activity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView webView = findWebView(web.getWindow().getDecorView());
        // The redirect carries uid W42, an expiry of 3600 and an access token that
        // ThirdPartyAuthority issues for weibo and W42.
        String redirect = REDIRECT + "?uid=W42&expires_in=3600&access_token=" + ThirdPartyAuthority.accessToken("weibo", "W42");
        // Calling the client's onPageFinished with the redirect URL plays the authorize page
        // ending there, which hands the token back to the SDK.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);

        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        // The game must get the server's own token for the Weibo account W42, not the access token
        // from the redirect.
        assertEquals(server.oauth.account("weibo", "W42").token, callback.user.token);
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }
}
