/*
 * Tests the web logins inside MpayLoginActivity by playing both the user and the page's script.
 * start() opens a login target with the guest-bind flag. signInOnPage then takes the URL the
 * WebView last loaded, fetches that page over HTTP from the test server, and checks that it calls
 * mpay.onLoginSucceeded. It posts the sign-in form to the page's login path and, through
 * reflection, passes the returned user JSON to the bridge registered under
 * BaseWebViewActivity.BRIDGE_NAME. Tests compare the callback's token with the server's OAuth
 * account for the channel and subject, check the guest_bind query flag, and check that closeWindow
 * cancels.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.widget.webview.BaseWebViewActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.ThirdPartyAuthority;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * MPAY-LOGIN-WEB: the web logins (Weibo, NetEase OAuth, KK, and their guest-binding modes) on
 * the web base, their pages from the login stand-in, the JS bridge's onLoginSucceeded and
 * closeWindow.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayWebLoginTest {
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        MpayOauthTestSupport.init(server.getUrl());
        callback = new MpayLoginFrameTest.RecordingCallback();
    }

    @After
    public void tearDown() {
        server.stop();
        MpayOauthTestSupport.reset();
    }

    private Activity start(ActivityLauncher.ActivityTarget target, boolean guestBind) {
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        return Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(target,
                new AuthCallbackIntentData(game, callback, null, guestBind))).setup().get();
    }

    /**
     * Sends a GET when form is null and otherwise a POST with the form as a UTF-8 body, then reads
     * the whole response as UTF-8 text. An HTTP error status makes getInputStream throw, which
     * fails the test.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            return buffer.toString("UTF-8");
        }
    }

    /** Plays the page: the user signs in on its form, the page's script hands the login to the bridge. */
    private static void signInOnPage(Activity host, String channel, String subject) throws Exception {
        // Treats the WebView as the first child of the content view, so the web activity's layout
        // must keep it there.
        WebView webView = (WebView) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's shadow remembers the URL the activity loaded, and that URL carries the
        // app_id and device_id the form needs.
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(http(page.toString(), null).contains("mpay.onLoginSucceeded"));
        // Copies app_id and device_id from the page's query and adds a URL-encoded access token
        // from ThirdPartyAuthority. The subject is not encoded, so callers pass plain values such
        // as W9.
        String form = "app_id=" + page.getQueryParameter("app_id") + "&device_id=" + page.getQueryParameter("device_id")
                + "&subject=" + subject + "&access_token=" + URLEncoder.encode(ThirdPartyAuthority.accessToken(channel, subject), "UTF-8");
        // The login endpoint is the page path plus /login, with the query removed because its
        // values travel in the POST body.
        JSONObject answer = new JSONObject(http(page.buildUpon().clearQuery().appendPath("login").build().toString(), form));
        Object bridge = shadowOf(webView).getJavascriptInterface(BaseWebViewActivity.BRIDGE_NAME);
        // getMethod finds only public methods; setAccessible lets the call go through even when
        // the bridge's class is not public.
        Method onLoginSucceeded = bridge.getClass().getMethod("onLoginSucceeded", String.class);
        onLoginSucceeded.setAccessible(true);
        // Only the answer's user object is handed to the bridge, turned back into a string.
        onLoginSucceeded.invoke(bridge, answer.getJSONObject("user").toString());
    }

    @Test
    public void weiboWebLoginEndsInTheGamesCallback() throws Exception {
        Activity host = start(ActivityLauncher.ActivityTarget.WeiboLoginActivity, false);
        signInOnPage(host, "weibo", "W9");
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        // The callback's token must be the one the server's OAuth store holds for weibo subject
        // W9, which shows the user passed through the bridge reached the game.
        assertEquals(server.oauth.account("weibo", "W9").token, callback.user.token);
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }

    @Test
    public void oauthAndKkPagesLogInAndGuestBindPagesSayIt() throws Exception {
        Activity oauth = start(ActivityLauncher.ActivityTarget.NeteaseOauthLoginActivity, false);
        signInOnPage(oauth, "urs_oauth", "neo");
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(server.oauth.account("urs_oauth", "neo").token, callback.user.token);

        // A second activity in the same test reuses the callback; guestBind true must appear as
        // guest_bind=1 on the KK page's URL.
        Activity kk = start(ActivityLauncher.ActivityTarget.KkLoginActivity, true);
        WebView webView = (WebView) ((android.view.ViewGroup) kk.findViewById(android.R.id.content)).getChildAt(0);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/mpay/oauth/web/kk_login", page.getPath());
        assertEquals("1", page.getQueryParameter("guest_bind"));
        signInOnPage(kk, "kk", "k1");
        // Here the test waits for the activity to finish instead of polling callback.user, because
        // that field is already set by the earlier OAuth login.
        MpayLoginTestSupport.idleUntil(kk::isFinishing);
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(kk).getResultCode());
    }

    @Test
    public void closeWindowGivesTheLoginUp() throws Exception {
        Activity host = start(ActivityLauncher.ActivityTarget.WeiboLoginActivity, false);
        WebView webView = (WebView) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // Calls closeWindow with no sign-in; the activity must finish with CODE_CANCEL.
        Object bridge = shadowOf(webView).getJavascriptInterface(BaseWebViewActivity.BRIDGE_NAME);
        Method closeWindow = bridge.getClass().getMethod("closeWindow");
        closeWindow.setAccessible(true);
        closeWindow.invoke(bridge);
        // Idling the main looper lets any work the call posted run before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_CANCEL, shadowOf(host).getResultCode());
    }
}
