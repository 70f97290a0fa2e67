/*
 * Checks that a certificate installed through the H5C web page is then used by the pay flow. setUp
 * routes "h5c", starts that page, calls its bridge's "certificate" command with an install
 * request, and waits for the page's callback. Each test then routes "pay" and inspects what the
 * server received. In one test the order-details query reports the certificate. In the other, a
 * balance pay carries a signature that verifies against the private key kept in shared
 * preferences.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.PageBridge;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

/** The certificate the H5C page installed, as the order details page and the cashier's balance pay use it. */
@RunWith(RobolectricTestRunner.class)
public class EpayPayCertificateTest {
    private PayTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new PayTestSupport();
        // the wallet's H5C page installs the certificate
        ControllerRouter.route("h5c", t.game, new JSONObject().put("url", "http://" + t.server.getHost() + "/h5c"), null);
        H5CWebViewActivity page = t.started(t.game, H5CWebViewActivity.class);
        ((PageBridge) shadowOf(page.getWebView()).getJavascriptInterface(PageBridge.NAME)).call("certificate", "{\"type\":\"install\"}", "cb");
        // The install answers asynchronously through the page's callback JavaScript, so waiting
        // for it keeps the tests from starting a pay before the key is stored.
        PayTestSupport.await(() -> shadowOf(page.getWebView()).getLastEvaluatedJavascript() != null);
    }

    @After
    public void tearDown() {
        t.close();
    }

    @Test
    public void orderDetailsPageTellsTheServerTheCertificateIsThere() throws Exception {
        ControllerRouter.route("pay", t.game, new JSONObject().put("isShowPaymentDetail", true), t.results::add);
        t.started(t.game, OrderInfoActivity.class);
        PayTestSupport.await(() -> !t.server.pay.orderInfoQueries.isEmpty());
        assertTrue(t.server.pay.orderInfoQueries.get(0).getBoolean("hasCertificate"));
    }

    @Test
    public void signedBalancePayCarriesTheDevicesSignature() throws Exception {
        // needPaySign makes the server ask for a signed pay and payable lets that pay succeed, so
        // the request that reaches payRequests is the signed one.
        t.server.pay.needPaySign = true;
        t.server.pay.payable = true;
        ControllerRouter.route("pay", t.game, new JSONObject(), t.results::add);
        PayingActivity cashier = t.started(t.game, PayingActivity.class);
        PayTestSupport.await(() -> PayTestSupport.content(cashier) instanceof PayShortyFragment
                && PayTestSupport.content(cashier).getView() != null);
        ((GridPasswordView) PayTestSupport.content(cashier).getView().findViewById(R.id.et_payshorty_pwd)).appendPassword("123456");
        // Appending six digits fills the password grid, which submits the pay by itself; the
        // result arrives on a background answer, hence the wait.
        PayTestSupport.await(() -> !t.results.isEmpty());
        assertTrue(t.results.get(0).isSuccess);

        JSONObject pay = t.server.pay.payRequests.get(0);
        assertEquals(BaseData.certificateProvider, pay.getString("serverCertificateProvider"));
        // The key is read back as Base64 PKCS#8 under a name that ends in the account id set in
        // PayTestSupport; if nothing is stored, decoding the null value fails the test.
        String stored = t.game.getSharedPreferences("epaysdk_sp", 0).getString("epaysdk_rsa_key_payer@163.com", null);
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(stored)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        // The public key is rebuilt from the CRT private key's modulus and public exponent, so no
        // separately stored public key is needed to verify.
        verifier.initVerify(rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        // The signed text is the three fields as key=value joined by "&" in alphabetical key
        // order, in UTF-8; any other order, separator or encoding makes verify return false.
        verifier.update(("challengeType=" + pay.getString("challengeType") + "&orderId=" + PayTestSupport.ORDER
                + "&payMethod=balance").getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(pay.getString("paySign"))));
    }
}
