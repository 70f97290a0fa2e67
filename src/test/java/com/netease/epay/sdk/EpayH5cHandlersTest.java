package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Collections;

/** The H5C page's bridge calls reaching the hybrid handlers the H5C module registers. */
@RunWith(RobolectricTestRunner.class)
public class EpayH5cHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EpayServerStandIn server;
    private H5CWebViewActivity page;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        EpayTestSupport.reset();
        server = EpayTestSupport.server();
        EpayTestSupport.init(app);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        JSONObject params = new JSONObject().put("url", "http://" + server.getHost() + "/h5c")
                .put("callingParam", new JSONObject().put("pay_orderId", "o-1"));
        ControllerRouter.route("h5c", app, params, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        page = Robolectric.buildActivity(H5CWebViewActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        FingerPrintHelper.deleteToken(app);
        EpayTestSupport.reset();
    }

    /** The page calls the command; the answer given to its callback function. */
    private JSONObject call(String command, JSONObject msg) throws Exception {
        page.call(command, msg.toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        return answer();
    }

    private JSONObject answer() throws Exception {
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        return new JSONObject(js.substring("cb(".length(), js.length() - 1));
    }

    @Test
    public void basicAndDeviceInfo() throws Exception {
        BaseData.getBus().coreAccountId = "core-1";
        JSONObject info = call("getH5cBasicInfo", new JSONObject()).getJSONObject("result");
        assertEquals("o-1", info.getJSONObject("localCallingParam").getString("pay_orderId"));
        JSONObject abilities = info.getJSONObject("localAbilities");
        assertFalse(abilities.getBoolean("isSupportUPPay"));
        assertEquals("7.12.26", info.getJSONObject("containerInfo").getString("sdkVersion"));
        assertTrue(info.getJSONObject("containerInfo").getBoolean("localFingerPrintUsable"));
        // the page reads whether H5 invoked the SDK, not whether the SDK was invoked at all
        assertFalse(info.getJSONObject("containerInfo").getBoolean("invokeByH5"));
        assertEquals("core-1", info.getJSONObject("userInfo").getString("coreAccountId"));

        JSONObject device = call("getDeviceInfo", new JSONObject());
        assertEquals(0, device.getInt("code"));
        assertEquals("7.12.26", device.getJSONObject("result").getString("sdkVersion"));
        assertEquals(app.getPackageName(), device.getJSONObject("result").getString("appId"));

        // a page outside the H5C container is refused with 6
        new com.netease.epay.sdk.h5c.hybrid.GetH5cBasicInfoHandler().handle("getH5cBasicInfo",
                new android.webkit.WebView(app), app, new JSONObject(), rep -> assertEquals(6, rep.code));
    }

    @Test
    public void biometricVerifyStopAndBadMessages() throws Exception {
        assertEquals(3, call("biometricAuth", new JSONObject()).getInt("code"));
        // no token yet: the sensor is not asked
        assertEquals(7, call("biometricAuth", new JSONObject().put("type", "verify")).getInt("code"));

        new FingerPrintHelper(app).generateToken();
        page.call("biometricAuth", new JSONObject().put("type", "verify").toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        JSONObject verified = answer();
        assertEquals(0, verified.getInt("code"));
        assertTrue(verified.getJSONObject("result").getString("token").length() > 300);

        page.call("biometricAuth", new JSONObject().put("type", "verify").toString(), "first");
        page.call("biometricAuth", new JSONObject().put("type", "stopVerify").toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answer().getInt("code"));

        assertEquals(0, call("biometricAuth", new JSONObject().put("type", "deleteToken")).getInt("code"));
        assertFalse(new FingerPrintHelper(app).containsToken());
    }

    @Test
    public void biometricOpenAndCloseGoThroughTheFingerRoute() throws Exception {
        // open directly for an account: the prompt page asks for the finger, the server opens
        // fingerprint pay for that account
        page.call("biometricAuth", new JSONObject().put("type", "openBiometric").put("openScene", "pay")
                .put("accountId", "acc-2").toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(page).getNextStartedActivity();
        Robolectric.buildActivity(com.netease.epay.sdk.finger.FingerprintActivity.class, prompt).setup();
        sensor.authenticationSucceeds();
        EpayTestSupport.await(() -> {
            String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
            return js != null && js.startsWith("cb(");
        });
        assertEquals(0, answer().getInt("code"));
        assertTrue(server.faceFinger.fingerprintOpened.contains("acc-2"));
        assertTrue(new FingerPrintHelper(app).containsToken("acc-2"));

        page.call("biometricAuth", new JSONObject().put("type", "close").put("accountId", "acc-2").toString(), "closed");
        EpayTestSupport.await(() -> shadowOf(page.getWebView()).getLastEvaluatedJavascript().startsWith("closed("));
        assertFalse(server.faceFinger.fingerprintOpened.contains("acc-2"));
        assertFalse(new FingerPrintHelper(app).containsToken("acc-2"));
    }

    @Test
    public void certificateOtherPayAndFaceAnswerWithTheirRoutes() throws Exception {
        // no certificate module: the install did not happen, the H5C params say so
        JSONObject install = call("certificate", new JSONObject().put("type", "install"));
        assertEquals(0, install.getInt("code"));
        assertFalse(install.getJSONObject("result").getBoolean("installResult"));
        H5CController h5c = (H5CController) ControllerRouter.getController("h5c");
        assertFalse(h5c.getCallingParams().getBoolean("pay_hasCertificate"));
        JSONObject sign = call("certificate", new JSONObject().put("type", "sign").put("signData", "abc"));
        assertEquals(7, sign.getInt("code"));
        assertEquals("FC1002", sign.getString("errorCode"));
        assertEquals(7, call("certificate", new JSONObject().put("type", "other")).getInt("code"));

        // no WeChat / UnionPay module: 7
        assertEquals(7, call("wxPay", new JSONObject().put("payToken", "t")).getInt("code"));
        assertEquals(7, call("cloudPay", new JSONObject().put("payToken", "t")).getInt("code"));

        // a pay module that answers
        ControllerRouter.initCtrlManifest(Collections.singletonMap("otherpay", EpayTestSupport.TestController.class.getName()));
        page.call("wxPay", new JSONObject().put("payToken", "t-9").toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wx", EpayTestSupport.TestController.last.got.getString("callingParam"));
        assertEquals("t-9", EpayTestSupport.TestController.last.got.getString("payToken"));
        EpayTestSupport.TestController.last.deal(new com.netease.epay.sdk.base.event.BaseEvent("000000", null));
        assertEquals(0, answer().getInt("code"));
    }
}
