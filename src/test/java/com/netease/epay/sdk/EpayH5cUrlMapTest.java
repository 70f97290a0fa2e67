/*
 * Checks that ControllerRouter's pay, passwdFreePay and verifySms routes open H5CWebViewActivity
 * at the URL configured for their H5C scene, and that they hand the page the expected calling
 * params. setUp seeds the server's EP_SDK_AOS_H5C_Route_Config with four scene-to-URL routes and
 * initialises the SDK. It then puts order id o-7 on the data bus and runs the register route,
 * whose device registration fetches the configs, and waits until BaseData.h5cRoutes is set. Each
 * test routes a call, and opened() drives the started page and returns its URL for assertions on
 * path and query.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.register.RegisterActivity;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Native controller calls that the server's H5C routes send to H5C pages. */
@RunWith(RobolectricTestRunner.class)
public class EpayH5cUrlMapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EpayServerStandIn server;

    @Before
    public void setUp() throws Exception {
        EpayTestSupport.reset();
        server = EpayTestSupport.server();
        // Each entry maps a scene key to a page URL; tests check the URL's path, so for example
        // scene pay.qr is expected to open a page whose path is /qr.
        server.configs.put("EP_SDK_AOS_H5C_Route_Config", new JSONArray().put(route("pay.common", "https://h5c.test/pay"))
                .put(route("pay.passwdFree", "https://h5c.test/free")).put(route("pay.ecard", "https://h5c.test/sms"))
                .put(route("pay.qr", "https://h5c.test/qr")));
        EpayTestSupport.init(app);
        // The order id set here, o-7, later shows up as pay_orderId in the pay page's calling
        // params and as orderId on the SMS page, although the pay call itself never passes it.
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = "o-7";
        BaseData.updateDataBus(bus);
        // the SDK's device registration fetches the remote configs, the H5C routes with them
        ControllerRouter.route("register", app, new JSONObject(), r -> { });
        // The register route only starts RegisterActivity; building and setting up that activity
        // is what actually runs the registration.
        Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Without this wait the route config may not be loaded yet, and a pay call would then not
        // find its H5C route.
        EpayTestSupport.await(() -> BaseData.h5cRoutes != null);
    }

    @After
    public void tearDown() {
        server.stop();
        EpayTestSupport.reset();
    }

    private static JSONObject route(String key, String url) throws Exception {
        return new JSONObject().put("key", key).put("url", url);
    }

    /**
     * Takes the next activity the application started, or returns null if none was started. It
     * asserts that the activity is the H5C page and creates it so the page lifecycle runs, then
     * parses its "url" extra. getNextStartedActivity consumes the intent, so each call sees a
     * later start.
     */
    private Uri opened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(H5CWebViewActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(H5CWebViewActivity.class, started).setup();
        return Uri.parse(started.getStringExtra("url"));
    }

    @Test
    public void payScenesOpenTheirPageWithTheCallingParams() throws Exception {
        ControllerRouter.route("pay", app, new JSONObject().put("h5cScene", "pay.common")
                .put("isShowPaymentDetail", true).put("quickPayId", "q-1").put("payMethodJson", "{}"), null);
        Uri page = opened();
        assertEquals("/pay", page.getPath());
        // isShowPaymentDetail true is passed to the page as showOrderDetail=Y, and this call's
        // query also carries merchantWalletPayStrategy=N.
        assertEquals("Y", page.getQueryParameter("showOrderDetail"));
        assertEquals("N", page.getQueryParameter("merchantWalletPayStrategy"));
        // The h5c controller stays registered while its page is open, so its calling params can be
        // read back. Pay params carry a pay_ prefix, the order id comes from the data bus, and
        // payMethodJson is not passed on.
        JSONObject calling = ((H5CController) ControllerRouter.getController("h5c")).getCallingParams();
        assertEquals("o-7", calling.getString("pay_orderId"));
        assertEquals("q-1", calling.getString("pay_quickPayId"));
        assertTrue(!calling.has("payMethodJson"));

        // a scene the mapper does not serve stays native: the wallet's own cashier
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Routed from a plain Activity, so the native start is recorded on that activity's shadow
        // rather than on the application's.
        ControllerRouter.route("pay", game, new JSONObject().put("h5cScene", "pay.unknown"), null);
        assertEquals(PayingActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPayPageOpenedFromARunningOneTakesOnlyItsCertificateState() throws Exception {
        ControllerRouter.route("pay", app, new JSONObject().put("h5cScene", "pay.common").put("quickPayId", "q-1"), null);
        H5CWebViewActivity first = Robolectric.buildActivity(H5CWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The first page asks, through its script bridge, for a certificate install; the reply to
        // callback "cb" is evaluated as JavaScript on that page, which is what the next line waits
        // for.
        EpayTestSupport.bridge(first.getWebView()).call("certificate", new JSONObject().put("type", "install").toString(), "cb");
        EpayTestSupport.await(() -> shadowOf(first.getWebView()).getLastEvaluatedJavascript() != null);

        // a second order's QR page: the card chosen on the first page stays there
        ControllerRouter.route("pay", app, new JSONObject().put("h5cScene", "pay.qr"), null);
        assertEquals("/qr", opened().getPath());
        JSONObject calling = ((H5CController) ControllerRouter.getController("h5c")).getCallingParams();
        // The second call gets the certificate state from the first page, shown by
        // pay_hasCertificate being true, but not the first call's pay_quickPayId.
        assertTrue(!calling.has("pay_quickPayId"));
        assertEquals(true, calling.opt("pay_hasCertificate"));
    }

    @Test
    public void passwordFreeAndSmsPages() throws Exception {
        // passwdFreePay needs no h5cScene param and opens the pay.passwdFree route's /free page.
        ControllerRouter.route("passwdFreePay", app, new JSONObject().put("orderId", "o-7"), null);
        assertEquals("/free", opened().getPath());

        ControllerRouter.route("verifySms", app, new JSONObject().put("h5cScene", "pay.ecard").put("phone", "138"), null);
        Uri sms = opened();
        assertEquals("/sms", sms.getPath());
        // The SMS page gets orderId o-7 on its query even though this call passes only the scene
        // and the phone.
        assertEquals("o-7", sms.getQueryParameter("orderId"));
        JSONObject calling = ((H5CController) ControllerRouter.getController("h5c")).getCallingParams();
        assertEquals("138", calling.getString("phone"));
        assertEquals("o-7", calling.getString("orderId"));

        // without an H5C scene the SMS check stays native (the SDK has no native one: FC1002)
        String[] code = new String[1];
        // A one-element array lets the lambda hand the result code back to the test.
        ControllerRouter.route("verifySms", app, new JSONObject().put("phone", "138"), r -> code[0] = r.code);
        // A null here means no activity was started at all.
        assertNull(opened());
        assertEquals("FC1002", code[0]);
    }

    @Test
    public void theBackKeyOnTheH5cPageEndsThePayAsTheUsersAbortOncePerCall() throws Exception {
        // The flow runs twice to show that a second pay call after the first was closed still
        // opens its page and reports exactly once. codes is new each round, so a duplicate report
        // would make the list longer than one.
        for (int call = 1; call <= 2; call++) {
            java.util.List<String> codes = new java.util.ArrayList<>();
            ControllerRouter.route("pay", app, new JSONObject().put("h5cScene", "pay.common"), r -> codes.add(r.code));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(H5CWebViewActivity.class.getName(), started.getComponent().getClassName());
            H5CWebViewActivity page = Robolectric.buildActivity(H5CWebViewActivity.class, started).setup().get();
            page.onBackPressed();
            assertEquals(java.util.Collections.singletonList("FC0000"), codes);
            assertTrue(page.isFinishing());
            // After the back key the h5c controller is no longer registered, which lets the next
            // round create a fresh one.
            assertNull(ControllerRouter.getController("h5c"));
        }
    }
}
