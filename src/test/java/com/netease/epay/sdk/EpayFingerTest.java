/*
 * Runs the SDK's finger route end to end under Robolectric. Each test sends a finger request
 * through ControllerRouter and lets the shadow sensor answer. It then checks the result handed to
 * the callback, the token FingerPrintHelper keeps and the server's record of opened accounts.
 * setUp resets shared support state, starts the server and makes the device report a fingerprint
 * sensor. tearDown stops the server and deletes any token so the next test starts without one.
 * route and prompt are used in pairs: a verify request starts FingerprintActivity, and prompt
 * turns that intent into a running page that the sensor calls can reach.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.finger.FingerprintActivity;
import com.netease.epay.sdk.wallet.AccountFlows;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class EpayFingerTest {
    private Application app;
    private EpayServerStandIn server;
    /**
     * Shadow of the platform FingerprintManager; authenticationSucceeds and authenticationFails on
     * it answer whichever prompt is listening at the time.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        EpayTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        server = EpayTestSupport.server();
        EpayTestSupport.init(app);
        sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Hardware present, one enrolled finger and the fingerprint system feature together make
        // the device report a usable sensor.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
    }

    @After
    public void tearDown() {
        server.stop();
        // Deleting the token here keeps a test that generates or opens one from handing it to the
        // next test.
        FingerPrintHelper.deleteToken(app);
        EpayTestSupport.reset();
    }

    /**
     * Sends a finger request of the given type with the id u-1 and stores whatever the callback
     * receives in result[0]. The array is returned so the caller can poll it, because the callback
     * may run after route returns.
     */
    private ControllerResult[] route(int type, ControllerResult[] result) {
        ControllerRouter.route("finger", app, ControllerJsonBuilder.getFingerJson(type, true, "u-1"), r -> result[0] = r);
        return result;
    }

    /**
     * Pops the next activity the app started and fails unless it is FingerprintActivity. setup
     * then creates, starts and resumes it, so this must run after a verify route and before the
     * sensor is driven.
     */
    private ActivityController<FingerprintActivity> prompt() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FingerprintActivity.class, started).setup();
    }

    @Test
    public void openQueryVerifyAndClose() throws Exception {
        ControllerResult[] result = route(1, new ControllerResult[1]);
        EpayTestSupport.await(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        assertTrue(new FingerPrintHelper(app).containsToken());

        ControllerResult[] query = route(3, new ControllerResult[1]);
        EpayTestSupport.await(() -> query[0] != null);
        assertTrue(query[0].otherParams.getBoolean("isOpened"));
        assertTrue(query[0].otherParams.getBoolean("isCanShow"));

        ControllerResult[] verify = route(4, new ControllerResult[1]);
        ActivityController<FingerprintActivity> page = prompt();
        sensor.authenticationSucceeds();
        EpayTestSupport.await(() -> verify[0] != null);
        assertEquals("000000", verify[0].code);
        // A successful verify finishes the prompt page as well as answering 000000.
        assertTrue(page.get().isFinishing());

        ControllerResult[] close = route(2, new ControllerResult[1]);
        EpayTestSupport.await(() -> close[0] != null);
        assertEquals("000000", close[0].code);
        assertFalse(new FingerPrintHelper(app).containsToken());
        // For this request the server kept the opened state under the key default.
        assertFalse(server.faceFinger.fingerprintOpened.contains("default"));
    }

    @Test
    public void queryWithoutCallerLeavesTheSdkWithBiz908() throws Exception {
        // With a null callback there is nothing to receive the query result, so the check moves to
        // the exit the SDK records in EpayTestSupport.exits.
        ControllerRouter.route("finger", app, ControllerJsonBuilder.getFingerJson(3, true, null), null);
        EpayTestSupport.await(() -> !EpayTestSupport.exits.isEmpty());
        assertEquals(908, EpayTestSupport.exits.get(0).biztype);
        assertFalse(EpayTestSupport.exits.get(0).isOpened);
    }

    @Test
    public void failedFingerAndUnopenedServerFallBackToThePassword() throws Exception {
        new FingerPrintHelper(app).generateToken();
        // the server never opened fingerprint pay: its refusal sends the user to the password
        ControllerResult[] verify = route(4, new ControllerResult[1]);
        ActivityController<FingerprintActivity> page = prompt();
        sensor.authenticationSucceeds();
        CommonEntranceActivity password = AccountFlows.entrance(page.get());
        // The first password is wrong: the error toast appears and verify[0] stays null, so a
        // failed password leaves the route open for another try.
        AccountFlows.pwd(password, "验证支付密码", "111111");
        EpayTestSupport.await(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, verify[0]);
        AccountFlows.pwd(password, "验证支付密码", "123456");
        EpayTestSupport.await(() -> verify[0] != null);
        assertEquals("000000", verify[0].code);
        // The second request the account endpoint received carries the uuid that route passed in.
        assertTrue(server.account.requests.get(1).contains("\"uuid\":\"u-1\""));

        // three wrong fingers in a row end the prompt the same way
        route(4, new ControllerResult[1]);
        page = prompt();
        sensor.authenticationFails();
        sensor.authenticationFails();
        sensor.authenticationFails();
        // Idling 300 ms on the main looper lets delayed work after the third failure run before
        // the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(CommonEntranceActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());

        // the user's choice of the password goes there at once
        route(4, new ControllerResult[1]);
        page = prompt();
        // Idling first lets the dialog fragment attach its view so findInDialogs can reach it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View rightText = findInDialogs(page.get(), com.netease.epay.sdk.wallet.R.id.tvRightText);
        rightText.performClick();
        assertEquals(CommonEntranceActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches only fragments that already have a view and returns the first match. The
     * AssertionError names the missing id, so a changed layout fails at this point rather than
     * with a null click.
     */
    private static View findInDialogs(FingerprintActivity activity, int id) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no view " + id);
    }
}
