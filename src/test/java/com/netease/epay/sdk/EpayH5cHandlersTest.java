/*
 * Checks the bridge commands of the H5C web page. Each test starts that page through the h5c
 * route, calls commands on its bridge and reads back the JavaScript the SDK evaluates. Every
 * answer is a call of the callback name given to the bridge with one JSON argument, so answer and
 * the tests strip that name and the closing parenthesis before parsing. setUp points the page at
 * the server with an order id in its calling params and gives the shadow sensor hardware and one
 * enrolled finger. tearDown stops the server, deletes the fingerprint token and clears
 * NEPAggregatePay.paidInfos. Commands that finish on the main looper use call; those waiting on
 * the server or another activity poll with await.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.yyslscn.stubs.EpayServerStandIn;
import com.netease.yyslscn.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/** The H5C page's bridge calls reaching the hybrid handlers the H5C module registers. */
@RunWith(RobolectricTestRunner.class)
public class EpayH5cHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EpayServerStandIn server;
    /**
     * Built from the intent the h5c route started; every bridge call in the tests goes to this
     * page's WebView.
     */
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
        // The order id placed in callingParam is what getH5cBasicInfo later returns under
        // localCallingParam.
        JSONObject params = new JSONObject().put("url", "http://" + server.getHost() + "/h5c")
                .put("callingParam", new JSONObject().put("pay_orderId", "o-1"));
        ControllerRouter.route("h5c", app, params, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is read from the app's shadow because the route was given the
        // Application, not an activity.
        page = Robolectric.buildActivity(H5CWebViewActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        FingerPrintHelper.deleteToken(app);
        NEPAggregatePay.paidInfos.clear();
        EpayTestSupport.reset();
    }

    /** The page calls the command; the answer given to its callback function. */
    private JSONObject call(String command, JSONObject msg) throws Exception {
        // The answer is wrapped in a call of cb, the name answer expects.
        EpayTestSupport.bridge(page.getWebView()).call(command, msg.toString(), "cb");
        // Idling runs what the handler posted, so call only suits handlers that answer without
        // waiting on the server or another activity.
        shadowOf(Looper.getMainLooper()).idle();
        return answer();
    }

    private JSONObject answer() throws Exception {
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        // The last script has the form cb(json); cutting the three-character prefix and the final
        // parenthesis leaves the JSON, so cb({"code":0}) gives {"code":0}. It only parses answers
        // given to the name cb.
        return new JSONObject(js.substring("cb(".length(), js.length() - 1));
    }

    @Test
    public void basicAndDeviceInfo() throws Exception {
        // A known coreAccountId is put on the bus first so userInfo can be compared with it.
        BaseData.getBus().coreAccountId = "core-1";
        JSONObject info = call("getH5cBasicInfo", new JSONObject()).getJSONObject("result");
        assertEquals("o-1", info.getJSONObject("localCallingParam").getString("pay_orderId"));
        JSONObject abilities = info.getJSONObject("localAbilities");
        assertFalse(abilities.getBoolean("isSupportUPPay"));
        assertEquals("7.12.26", info.getJSONObject("containerInfo").getString("sdkVersion"));
        // setUp gave the sensor hardware, a finger and the system feature, which this flag
        // reflects.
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
        // A biometricAuth message without a type is answered with code 3.
        assertEquals(3, call("biometricAuth", new JSONObject()).getInt("code"));
        // no token yet: the sensor is not asked
        assertEquals(7, call("biometricAuth", new JSONObject().put("type", "verify")).getInt("code"));

        new FingerPrintHelper(app).generateToken();
        // Called directly rather than through call, because the answer only comes once the sensor
        // succeeds, after the looper has idled.
        EpayTestSupport.bridge(page.getWebView()).call("biometricAuth", new JSONObject().put("type", "verify").toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        JSONObject verified = answer();
        assertEquals(0, verified.getInt("code"));
        assertTrue(verified.getJSONObject("result").getString("token").length() > 300);

        EpayTestSupport.bridge(page.getWebView()).call("biometricAuth", new JSONObject().put("type", "verify").toString(), "first");
        // A verify left pending under the callback first is stopped; the stop itself is answered
        // on cb with code 0.
        EpayTestSupport.bridge(page.getWebView()).call("biometricAuth", new JSONObject().put("type", "stopVerify").toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answer().getInt("code"));

        // deleteToken answers 0 and removes the local token, as the next line confirms.
        assertEquals(0, call("biometricAuth", new JSONObject().put("type", "deleteToken")).getInt("code"));
        assertFalse(new FingerPrintHelper(app).containsToken());
    }

    @Test
    public void biometricOpenAndCloseGoThroughTheFingerRoute() throws Exception {
        // open directly for an account: the prompt page asks for the finger, the server opens
        // fingerprint pay for that account
        EpayTestSupport.bridge(page.getWebView()).call("biometricAuth", new JSONObject().put("type", "openBiometric").put("openScene", "pay")
                .put("accountId", "acc-2").toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is started from the page, so it is read from the page's shadow; it must be
        // built before the sensor succeeds so something is listening.
        Intent prompt = shadowOf(page).getNextStartedActivity();
        Robolectric.buildActivity(com.netease.epay.sdk.finger.FingerprintActivity.class, prompt).setup();
        sensor.authenticationSucceeds();
        // Opening waits on the server, so the test polls until a cb answer has been evaluated.
        EpayTestSupport.await(() -> {
            String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
            return js != null && js.startsWith("cb(");
        });
        assertEquals(0, answer().getInt("code"));
        assertTrue(server.faceFinger.fingerprintOpened.contains("acc-2"));
        // A successful open is recorded in two places: the server's opened set and the helper's
        // token for acc-2.
        assertTrue(new FingerPrintHelper(app).containsToken("acc-2"));

        EpayTestSupport.bridge(page.getWebView()).call("biometricAuth", new JSONObject().put("type", "close").put("accountId", "acc-2").toString(), "closed");
        // Close is answered on its own callback name, closed, so the poll cannot match the earlier
        // cb answer.
        EpayTestSupport.await(() -> shadowOf(page.getWebView()).getLastEvaluatedJavascript().startsWith("closed("));
        assertFalse(server.faceFinger.fingerprintOpened.contains("acc-2"));
        assertFalse(new FingerPrintHelper(app).containsToken("acc-2"));
    }

    /** The account's key the certificate module keeps on the device checks the signature. */
    private boolean signedByTheDeviceKey(String data, String sign) throws Exception {
        // The private key is stored as Base64 PKCS#8 in the epaysdk_sp preferences under a name
        // ending in the bus's accountId; with nothing stored the decode throws instead of
        // returning false.
        String stored = app.getSharedPreferences("epaysdk_sp", 0).getString("epaysdk_rsa_key_" + BaseData.getBus().accountId, null);
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(stored)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // The public key is rebuilt from the private CRT key's modulus and public exponent, so no
        // separate public key has to be stored.
        verifier.initVerify(rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        // The signed data is taken as its UTF-8 bytes and checked with SHA256withRSA against the
        // Base64-decoded signature.
        return verifier.verify(Base64.getDecoder().decode(sign));
    }

    /** The page calls the command; the answer once the business has given it. */
    private JSONObject callAndWait(String command, JSONObject msg) throws Exception {
        EpayTestSupport.bridge(page.getWebView()).call(command, msg.toString(), "cb");
        // The wait ends as soon as any script has been evaluated, so callAndWait must give the
        // first bridge answer in its test.
        EpayTestSupport.await(() -> shadowOf(page.getWebView()).getLastEvaluatedJavascript() != null);
        return answer();
    }

    @Test
    public void certificateInstallKeepsAKeyAndSignSignsWithIt() throws Exception {
        JSONObject install = callAndWait("certificate", new JSONObject().put("type", "install"));
        assertEquals(0, install.getInt("code"));
        assertTrue(install.getJSONObject("result").getBoolean("installResult"));
        String provider = install.getJSONObject("result").getString("certificateProvider");
        // Installing also writes into the h5c controller's calling params, where
        // pay_hasCertificate and the same provider name can be read back.
        H5CController h5c = (H5CController) ControllerRouter.getController("h5c");
        assertTrue(h5c.getCallingParams().getBoolean("pay_hasCertificate"));
        assertEquals(provider, h5c.getCallingParams().getString("serverCertificateProvider"));

        // The sign answer uses the callback name signed so the poll cannot match the earlier
        // install answer on cb.
        EpayTestSupport.bridge(page.getWebView()).call("certificate", new JSONObject().put("type", "sign").put("signData", "order=o-1&amount=12.50").toString(), "signed");
        EpayTestSupport.await(() -> shadowOf(page.getWebView()).getLastEvaluatedJavascript().startsWith("signed("));
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        JSONObject sign = new JSONObject(js.substring("signed(".length(), js.length() - 1));
        assertEquals(0, sign.getInt("code"));
        assertTrue(signedByTheDeviceKey("order=o-1&amount=12.50", sign.getJSONObject("result").getString("paySign")));
        assertEquals(provider, sign.getJSONObject("result").getString("certificateProvider"));
        // A type other than install or sign, here other, is answered with code 7.
        assertEquals(7, call("certificate", new JSONObject().put("type", "other")).getInt("code"));
    }

    @Test
    public void signBeforeInstallAnswersTheModulesFailure() throws Exception {
        JSONObject sign = callAndWait("certificate", new JSONObject().put("type", "sign").put("signData", "abc"));
        assertEquals(7, sign.getInt("code"));
        assertEquals("FC2701", sign.getString("errorCode"));
        // The failed sign leaves BaseData.certificateProvider unset.
        assertNull(BaseData.certificateProvider);
    }

    /** WeChat's answer to the app, as WeChat sends it: the response's fields, its token and checksum. */
    private Intent weixinAnswer(PayResp resp) throws Exception {
        Bundle bundle = new Bundle();
        // toBundle copies the PayResp fields into the bundle that becomes the intent's extras.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=wx0123456789";
        int sdkVersion = 0x27000D00;
        // The reflected static method is invoked with the same content, sdkVersion and sending
        // package that go into the other extras, and its result is stored as the checksum extra.
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        // The answer targets the app's own wxapi.WXPayEntryActivity, which resolveActivity checks
        // below before the intent is delivered.
        return new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, sdkVersion, "com.tencent.mm"));
    }

    @Test
    public void wxPayAsksWeChatAndItsAnswerReachesThePage() throws Exception {
        // The payToken is the pay request as a JSON string; its prepayid is expected back as an
        // extra on the intent sent out.
        String token = new JSONObject().put("appid", "wx0123456789").put("partnerid", "1900000109")
                .put("prepayid", "wx2026prepay01").put("noncestr", "n0nce").put("timestamp", "1767225600")
                .put("package", "Sign=WXPay").put("sign", "5D7C2F0A").toString();
        // no WeChat on the device
        assertEquals(7, call("wxPay", new JSONObject().put("payToken", token)).getInt("code"));

        // WeChat installed, signed with its certificate (as the OpenSDK knows it), naming its pay entry
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // WX_APP_SIGNATURE is not public, so reflection reads it to sign the fake package with the
        // certificate the OpenSDK holds.
        cert.setAccessible(true);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) cert.get(null))};
        weixin.applicationInfo = new ApplicationInfo();
        weixin.applicationInfo.packageName = "com.tencent.mm";
        weixin.applicationInfo.metaData = new Bundle();
        // The package's metaData declares the pay entry class under the key given here.
        weixin.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(app.getPackageManager()).installPackage(weixin);

        EpayTestSupport.bridge(page.getWebView()).call("wxPay", new JSONObject().put("payToken", token).toString(), "paid");
        // The pay request is started from the page, so it is read from the page's shadow.
        Intent request = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("wx2026prepay01", request.getStringExtra("_wxapi_payreq_prepayid"));

        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = "wx2026prepay01";
        Intent answer = weixinAnswer(resp);
        assertNotNull(app.getPackageManager().resolveActivity(answer, 0));
        // create alone is enough for the entry activity to handle the answer intent and pass the
        // result to the page's paid callback.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        assertEquals(0, new JSONObject(js.substring("paid(".length(), js.length() - 1)).getInt("code"));
    }

    @Test
    public void cloudPayGoesThroughTheAggregatePayAndPaysOnlyWhatIsMarked() throws Exception {
        PackageInfo unionPay = new PackageInfo();
        unionPay.packageName = "com.unionpay";
        // With a package named com.unionpay installed, a token not marked as paid is answered with
        // code 7.
        shadowOf(app.getPackageManager()).installPackage(unionPay);
        JSONObject unpaid = callAndWait("cloudPay", new JSONObject().put("payToken", "tn-1"));
        assertEquals(7, unpaid.getInt("code"));

        // Only tokens found in NEPAggregatePay.paidInfos are paid, so marking tn-2 lets this call
        // answer 0; tearDown clears the collection again.
        NEPAggregatePay.paidInfos.add("tn-2");
        EpayTestSupport.bridge(page.getWebView()).call("cloudPay", new JSONObject().put("payToken", "tn-2").toString(), "paid");
        EpayTestSupport.await(() -> shadowOf(page.getWebView()).getLastEvaluatedJavascript().startsWith("paid("));
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        assertEquals(0, new JSONObject(js.substring("paid(".length(), js.length() - 1)).getInt("code"));
    }
}
