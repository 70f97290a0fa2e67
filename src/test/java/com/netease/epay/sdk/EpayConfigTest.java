/*
 * Robolectric tests of the SDK's start-up: with the test server primed, start runs init and the
 * register route, builds the RegisterActivity that route starts and waits for the fetch. The tests
 * then check how the fetched demotion rules act on pages and how the remote configs are read.
 * EpayTestSupport is reset before and after each test so SDK and server state do not carry over.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.PayCardConfig;
import com.netease.epay.sdk.base.qconfig.SdkDebugConfig;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.register.RegisterActivity;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EpayConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EpayServerStandIn server;

    @Before
    public void setUp() throws Exception {
        EpayTestSupport.reset();
        server = EpayTestSupport.server();
    }

    @After
    public void tearDown() {
        server.stop();
        EpayTestSupport.reset();
    }

    /** The SDK's start: init, then device registration, which fetches the demotion rules and the remote configs. */
    private void start(BooleanSupplier fetched) throws Exception {
        EpayTestSupport.init(app);
        // The result callback is ignored; only the activity this route starts is used, built on
        // the next line from its intent.
        ControllerRouter.route("register", app, new JSONObject(), r -> { });
        Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        EpayTestSupport.await(fetched);
    }

    @Test
    public void demotionRulesFromTheServerBackUpProtectAndHide() throws Exception {
        // Four rules: two backup rules (the charge one with a blackList), one protect rule with
        // tips and one hide rule.
        server.demoteConfig = "{\"SDK_EBANK_PAY_DEGRADE\":{\"type\":\"backup\",\"backupUrl\":\"http://127.0.0.1/backup\",\"orderId\":\"o1\"},"
                + "\"SDK_FACE_DEGRADE\":{\"type\":\"protect\",\"tips\":\"暂不可用\"},\"SDK_WITHDRAW_DEGRADE\":{\"type\":\"hide\"},"
                + "\"SDK_CHARGE_DEGRADE\":{\"type\":\"backup\",\"backupUrl\":\"http://127.0.0.1/b\",\"blackList\":[\"MOBILE\"]}}";
        // sCfgData being set shows that the demotion rules arrived.
        start(() -> BaseData.sCfgData != null);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A backup rule returns true, opens the web page at its backupUrl with orderId appended as
        // a query parameter, finishes the calling page and records a NEPDemoteLaunch event
        // carrying that URL.
        assertTrue(DemoteCfgData.processEbankPayDegrade(page));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/backup?orderId=o1", web.getStringExtra(WebViewActivity.KEY_URL));
        assertTrue(page.isFinishing());
        boolean tracked = false;
        // takeAll drains the recorded events; a single match is enough.
        for (Watch w : PacManHelper.takeAll()) {
            tracked |= "NEPDemoteLaunch".equals(w.action) && "http://127.0.0.1/backup?orderId=o1".equals(w.extras.get("url"));
        }
        assertTrue(tracked);

        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A protect rule returns false and shows its tips as a toast; a hide rule returns true.
        assertFalse(DemoteCfgData.processRuleResult(other, BaseData.sCfgData.faceDegrade));
        assertEquals("暂不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(DemoteCfgData.processRuleResult(other, BaseData.sCfgData.withdrawDegrade));
        CustomerDataBus bus = new CustomerDataBus();
        bus.userCredentials = new UserCredentialsInternal();
        bus.userCredentials.accountType = "MOBILE";
        BaseData.updateDataBus(bus);
        // With the user's account type in the charge rule's blackList, the backup is not taken:
        // false is returned and the page stays open.
        assertFalse(DemoteCfgData.processRuleResult(other, BaseData.sCfgData.chargeDegrade));
        assertFalse(other.isFinishing());
    }

    @Test
    public void remoteConfigsFillPayCardAndDebugConfigs() throws Exception {
        // The app's own package is in the one-key add-card blackList, so isOpen is false although
        // the switch is enabled; only A1 is an invalid auth code.
        server.configs.put("EP_SDK_AOS_Pay_Card_Config", new JSONObject("{\"auth_code_invalid_list\":[\"A1\"],"
                + "\"oneKeyAddCardPay\":{\"enable\":true,\"pkgBlackList\":[\"" + app.getPackageName() + "\"]}}"));
        // The debug config lists only another package, so enableLog reads false for this app
        // although the config sets it true.
        server.configs.put("EP_SDK_AOS_DEBUG_Config", new JSONObject("{\"pkgList\":[\"com.other\"],\"sdkVersionList\":[\"7.12.26.2\"],\"enableLog\":true}"));
        // Waits until the debug config can be queried before either config is read.
        start(() -> ConfigQuery.getInstance().query("EP_SDK_AOS_DEBUG_Config") != null);

        PayCardConfig payCard = PayCardConfig.query();
        assertTrue(payCard.isAuthCodeInvalid("A1"));
        assertFalse(payCard.isAuthCodeInvalid("B2"));
        assertFalse(payCard.oneKeyAddCardPay.isOpen(app));
        assertFalse(SdkDebugConfig.query().enableLog);
    }
}
