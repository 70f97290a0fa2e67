/*
 * Drives the MobileDisabledWebActivity target of MpayLoginActivity. setUp logs the account in
 * through the game's login. start() builds the host from a LinkIntentBuilder whose callback
 * appends each answer to heard as "code:message" or "success", then waits until the page's WebView
 * has loaded a url containing mobile_disabled_verify. faceCheck calls the page's Java bridge by
 * reflection, checks the liveness activity that starts and feeds back an OK result; the tests then
 * see whether the host finishes or loads the failure page.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.mpay.intent.DefaultResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LinkIntentBuilder;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.task.LinkType;
import com.netease.mpay.widget.webview.BaseWebViewActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MPAY-MOBILE-DISABLED: the account's verification page asks for a face check through the bridge
 * (onGLFaceDetect); after the liveness check RealNameVerifier has the identity verified by the
 * server (RealnameVerifyTask); a passed check ends the page, a failed one loads the failure page.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayMobileDisabledTest {
    /**
     * This id number passes the server's identity check; faceCheck with the one in the failure
     * test does not.
     */
    private static final String ID_NUM = "110101199001011237";
    private MpayLoginServer server;
    private MpayLoginServer.Account account;
    /**
     * A new list per test instance, so answers heard in one test are not seen in another.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        account = server.addAccount("neo@mail.com", "pw");
        // The account is logged in through the game's login before any page opens, so the device
        // keeps its login.
        MpayLoginTestSupport.login(Robolectric.setupActivity(Activity.class), new IntentData.CommonData("game1", "netease", server.getUrl()),
                account.name, "pw");
    }

    @After
    public void tearDown() {
        SdkContext.getInstance().logout();
        server.stop();
    }

    private Activity start() throws Exception {
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        // The page is opened with the account's token and a callback that records every answer in
        // heard.
        LinkIntentBuilder data = new LinkIntentBuilder(game, LinkType.WebLinkMode.MOBILE_DISABLED_VERIFY).setToken(account.token)
                .setCallback(new LinkIntentBuilder.LinkCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        heard.add(code + ":" + message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        heard.add("success");
                    }
                });
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.MobileDisabledWebActivity, data)).setup().get();
        MpayLoginTestSupport.idleUntil(() -> loaded(host).contains("mobile_disabled_verify"));
        return host;
    }

    private static WebView webView(Activity host) {
        // The page's WebView is taken as the first child of the content view.
        return (WebView) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String loaded(Activity host) {
        // String.valueOf turns a missing url into "null", so contains() in the waits does not
        // throw before the first load.
        return String.valueOf(shadowOf(webView(host)).getLastLoadedUrl());
    }

    /** Plays the page asking for the face check of an identity, then the person in front of the camera. */
    private static void faceCheck(Activity host, String idNum) throws Exception {
        Object bridge = shadowOf(webView(host)).getJavascriptInterface(BaseWebViewActivity.BRIDGE_NAME);
        // getMethod finds the bridge's public method, and setAccessible lets it be called even
        // when the bridge's class is not public.
        Method onGLFaceDetect = bridge.getClass().getMethod("onGLFaceDetect", String.class);
        onGLFaceDetect.setAccessible(true);
        // The page's request: a name, the id number and the token that the liveness page must
        // receive.
        onGLFaceDetect.invoke(bridge, new JSONObject().put("realname", "Neo").put("id_num", idNum).put("token", "face-1").toString());
        // A condition that is already true skips the loop, so this only idles the main looper
        // once.
        MpayLoginTestSupport.idleUntil(() -> true);
        ShadowActivity shadow = shadowOf(host);
        Intent liveness = shadow.getNextStartedActivityForResult().intent;
        assertEquals(YiDunAliveDetectActivity.class.getName(), liveness.getComponent().getClassName());
        // The token from the bridge call reaches the liveness activity as the "20002" extra.
        assertEquals("face-1", liveness.getStringExtra("20002"));
        // Plays a finished liveness check: RESULT_OK with result_code 0 and a result token, which
        // leads to the server's identity check.
        shadow.receiveResult(liveness, Activity.RESULT_OK,
                new Intent().putExtra("result_code", 0).putExtra("result_token", "face-token"));
    }

    @Test
    public void passedFaceCheckEndsThePage() throws Exception {
        Activity host = start();
        // The page's load alone is heard as code 0 with an empty message.
        assertEquals(Arrays.asList("0:"), heard);
        faceCheck(host, ID_NUM);
        MpayLoginTestSupport.idleUntil(host::isFinishing);
        // A passed check adds "success" and finishes the host with DefaultResult's code.
        assertEquals(Arrays.asList("0:", "success"), heard);
        assertEquals(new DefaultResult().code, shadowOf(host).getResultCode());
    }

    @Test
    public void failedFaceCheckLoadsTheFailurePage() throws Exception {
        Activity host = start();
        // With this id number the check fails: the host stays open and nothing beyond the load is
        // heard.
        faceCheck(host, "110101199001011234");
        MpayLoginTestSupport.idleUntil(() -> loaded(host).contains("mobile_disabled_face_failed"));
        assertTrue(!host.isFinishing());
        assertEquals(Arrays.asList("0:"), heard);
    }
}
