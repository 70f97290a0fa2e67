/*
 * Runs a WeChat login end to end under Robolectric. Setup registers a WeChat app id under key 9
 * and installs a "com.tencent.mm" package signed with the certificate the OpenSDK holds, so the
 * SDK sees WeChat as installed. The test opens the login host for the WeChat target and reads the
 * SendAuth request it starts. It then builds WeChat's reply, carrying that request's state and an
 * auth code for account "oWX1", and hands it to WeixinHandlerActivity. The host must finish with
 * CODE_LOGIN, and the callback must receive the server's token for that account.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.intent.AuthCallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.ThirdPartyAuthority;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** MPAY-LOGIN-WEIXIN: WeChat SendAuth, its answer through WeixinHandlerActivity and WeixinAuthBroadCast, the login. */
@RunWith(RobolectricTestRunner.class)
public class MpayWeixinLoginTest {
    private MpayLoginServer server;
    private MpayLoginFrameTest.RecordingCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new MpayLoginServer();
        // The app id here is the same string as the appid in weixinAnswer's content URL.
        MpayOauthTestSupport.init(server.getUrl()).thirdPartyConfig.put(9, "wx0123456789");
        callback = new MpayLoginFrameTest.RecordingCallback();
        // WeChat installed, signed with its certificate (as the OpenSDK knows it)
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // getDeclaredField plus setAccessible lets the static field be read whatever its access
        // modifier.
        cert.setAccessible(true);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // The signature is built from the SDK's own value, so the installed package carries the
        // certificate the SDK compares against.
        weixin.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
    }

    @After
    public void tearDown() {
        // Each test gets a fresh server, and reset clears the static config that init filled in.
        server.stop();
        MpayOauthTestSupport.reset();
    }

    /** WeChat's answer to the app, as WeChat sends it: the response's fields, its token and checksum. */
    private static Intent weixinAnswer(SendAuth.Resp resp) throws Exception {
        Bundle bundle = new Bundle();
        // toBundle writes errCode, code and state as extras, which the handler activity reads
        // back.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=wx0123456789";
        // The same content, version and package go both into the extras and into the call below;
        // changing one without the other makes the extras disagree with the computed value.
        int sdkVersion = 0x27000D00;
        // Called reflectively with content, sdkVersion and package name; its byte array becomes
        // the _mmessage_checksum extra.
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, sdkVersion, "com.tencent.mm"));
    }

    @Test
    public void sendAuthAnswerEndsInTheGamesCallback() throws Exception {
        IntentData.CommonData game = new IntentData.CommonData("game1", "netease", server.getUrl());
        // setup() runs the whole lifecycle, so the host has already started its request to WeChat
        // when this returns.
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, MpayLoginTestSupport.hostIntent(
                ActivityLauncher.ActivityTarget.WeixinLoginActivity, new AuthCallbackIntentData(game, callback, null, false))).setup().get();
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = ThirdPartyAuthority.authCode("weixin", "oWX1");
        // The reply echoes the state of the request it answers.
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        // create() is enough, because the handler activity receives the reply when it is created.
        Robolectric.buildActivity(WeixinHandlerActivity.class, weixinAnswer(resp)).create();
        // The login finishes asynchronously, so the looper is idled until the callback holds a
        // user.
        MpayLoginTestSupport.idleUntil(() -> callback.user != null);
        assertEquals(server.oauth.account("weixin", "oWX1").token, callback.user.token);
        assertTrue(host.isFinishing());
        assertEquals(IntentResult.CODE_LOGIN, shadowOf(host).getResultCode());
    }
}
