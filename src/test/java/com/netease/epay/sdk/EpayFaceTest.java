/*
 * Robolectric tests of the face check started through ControllerRouter: the transparent start page
 * picks a start screen or the H5 face from what the test server returns, and each test drives it
 * to a result code in the route's callback. next and awaitNext follow the intents an activity
 * starts, dialogView and codeShown find the error dialog among the fragments, and result holds the
 * latest callback value. setUp resets the SDK, starts the server, inits the SDK and sets the
 * verified name.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.FaceBeginStActivity;
import com.netease.epay.sdk.face.ui.FaceBeginWebankActivity;
import com.netease.epay.sdk.face.ui.FaceRecognizeStActivity;
import com.netease.epay.sdk.face.ui.FaceTransparentActivity;
import com.netease.epay.sdk.face_base.ui.FaceH5TransparentActivity;
import com.netease.epay.sdk.face_base.ui.FaceWebViewActivity;
import com.netease.epay.sdk.h5c.hybrid.FaceDetectHandler;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpayFaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EpayServerStandIn server;
    /**
     * A one-element array so the callback lambdas can store into it; tests set it back to null
     * between phases so a later check sees only the newest result.
     */
    private final ControllerResult[] result = new ControllerResult[1];

    @Before
    public void setUp() throws Exception {
        EpayTestSupport.reset();
        server = EpayTestSupport.server();
        EpayTestSupport.init(app);
        server.faceFinger.trueName = "张小三";
        // animations off, as the face start screen expects on such devices (no endless fade loop)
        android.provider.Settings.Global.putFloat(app.getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    @After
    public void tearDown() {
        server.stop();
        EpayTestSupport.reset();
    }

    /**
     * With from null the application's started intents are read, otherwise that activity's; the
     * intent must exist and target the expected class.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = from == null ? shadowOf(app).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Waits until the activity opens the next one. */
    private <T extends Activity> T awaitNext(Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored the moment
        // it is seen rather than fetched again.
        EpayTestSupport.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Idles the main looper first so shown dialogs are attached, then returns the first fragment
     * view holding the id, or null.
     */
    private static View dialogView(FragmentActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private void awaitDialog(FragmentActivity activity, int id) throws Exception {
        EpayTestSupport.await(() -> dialogView(activity, id) != null);
    }

    @Test
    public void senseTimeRunsUpToTheLicenceAndEndsWithItsError() throws Exception {
        // With the test server's default channel, the transparent page opens FaceBeginStActivity.
        ControllerRouter.route("face", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        FaceTransparentActivity transparent = next(null, FaceTransparentActivity.class);
        FaceBeginStActivity begin = awaitNext(transparent, FaceBeginStActivity.class);
        // The transparent page finishes once the start screen is open.
        assertTrue(transparent.isFinishing());
        // The name set in setUp arrives masked, with every character but the last replaced by an
        // asterisk.
        assertEquals("**三", begin.getIntent().getStringExtra("maskName"));
        assertTrue(((TextView) begin.findViewById(com.netease.epay.sdk.face.R.id.tvConfirmHint)).getText().toString().contains("**三"));

        // no licence ships: next stays off and the licence error is shown, its button ends the check
        awaitDialog(begin, R.id.btn_confirm);
        // The next button stays disabled while the licence error shows; its code is read from the
        // dialog fragment's arguments.
        assertFalse(begin.findViewById(com.netease.epay.sdk.face.R.id.btnNext).isEnabled());
        assertEquals("FC01A0", codeShown(begin));
        dialogView(begin, R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FC01A0", result[0].code);
        // The dialog button reports the code and finishes the start screen.
        assertTrue(begin.isFinishing());
        // Ending the check also removes the face controller.
        assertNull(ControllerRouter.getController("face"));

        // the liveness screen meets the same missing licence and shows the same code
        ControllerRouter.route("face", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        // The transparent page's intent is dropped; the liveness activity is built directly with
        // its sequence extra.
        shadowOf(app).getNextStartedActivity();
        FaceRecognizeStActivity liveness = Robolectric.buildActivity(FaceRecognizeStActivity.class,
                new Intent(app, FaceRecognizeStActivity.class).putExtra("extra_sequences", new int[]{0, 3})).setup().get();
        awaitDialog(liveness, R.id.btn_confirm);
        assertEquals("FC01A0", codeShown(liveness));
        // and ends the check with that code, the one its caller reads
        result[0] = null;
        dialogView(liveness, R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FC01A0", result[0].code);
    }

    /**
     * The code argument of the first fragment that has one, or null.
     */
    private static String codeShown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getString("code") != null) {
                return f.getArguments().getString("code");
            }
        }
        return null;
    }

    @Test
    public void webankUploadsLogsInVerifiesAndFetchesTheResult() throws Exception {
        // The server suggests the other SDK channel, so FaceBeginWebankActivity opens instead.
        server.faceFinger.suggestChannel = "WEBANK_SDK";
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ControllerRouter.route("face", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        FaceTransparentActivity transparent = next(null, FaceTransparentActivity.class);
        FaceBeginWebankActivity begin = awaitNext(transparent, FaceBeginWebankActivity.class);
        // This caller's check type reaches the start screen as "1".
        assertEquals("1", begin.getIntent().getStringExtra("checkType"));
        begin.findViewById(com.netease.epay.sdk.face.R.id.btnNext).performClick();
        EpayTestSupport.await(() -> result[0] != null);
        // Success carries the server's verifyId and the suggested channel back in otherParams.
        assertEquals("000000", result[0].code);
        assertEquals("WB1", result[0].otherParams.getString("verifyId"));
        assertEquals("WEBANK_SDK", result[0].otherParams.getString("suggestChannel"));

        // the camera taken away before the SDK starts: its error is mapped to the wallet's code
        result[0] = null;
        ControllerRouter.route("face", app, ControllerJsonBuilder.getFaceJson("pay", "u-2"), r -> result[0] = r);
        transparent = next(null, FaceTransparentActivity.class);
        begin = awaitNext(transparent, FaceBeginWebankActivity.class);
        begin.findViewById(com.netease.epay.sdk.face.R.id.btnNext).performClick();
        // The permission is withdrawn after the click; the resulting error dialog's button ends
        // the check with FC0102.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        final FaceBeginWebankActivity page = begin;
        awaitDialog(page, R.id.btn_confirm);
        dialogView(page, R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FC0102", result[0].code);

        // an H5C caller goes to the SDK at once, without the start screen
        result[0] = null;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The h5cScene_ biz type skips the start screen: only the transparent page opens before
        // the result arrives.
        ControllerRouter.route("face", app, ControllerJsonBuilder.getFaceJson("h5cScene_sdkFace_pay", "u-3"), r -> result[0] = r);
        next(null, FaceTransparentActivity.class);
        EpayTestSupport.await(() -> result[0] != null);
        assertEquals("000000", result[0].code);
        assertEquals("WB3", result[0].otherParams.getString("verifyId"));
    }

    @Test
    public void theBackKeyOnTheStartScreenEndsTheCheckAsTheUsersExit() throws Exception {
        server.faceFinger.suggestChannel = "WEBANK_SDK";
        ControllerRouter.route("face", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        FaceBeginWebankActivity begin = awaitNext(next(null, FaceTransparentActivity.class), FaceBeginWebankActivity.class);
        // Back on the start screen reports FC0000 at once and closes the page.
        begin.onBackPressed();
        assertEquals("FC0000", result[0].code);
        assertTrue(begin.isFinishing());
    }

    @Test
    public void h5FaceAsksAgreementThenOpensTheFacePage() throws Exception {
        // The agreement title and address returned by the server feed the consent dialog.
        server.faceFinger.agreementTitle = "刷脸协议";
        server.faceFinger.agreementAddress = "http://" + server.getHost() + "/agreement";
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ControllerRouter.route("faceH5", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        FaceH5TransparentActivity transparent = next(null, FaceH5TransparentActivity.class);
        // Accepting the agreement (btn_right) opens the face web page at the server's H5 address
        // with the order number, and closes the transparent page.
        awaitDialog(transparent, R.id.btn_right);
        dialogView(transparent, R.id.btn_right).performClick();
        FaceWebViewActivity page = awaitNext(transparent, FaceWebViewActivity.class);
        assertEquals("http://" + server.getHost() + "/face/h5?orderNo=WB1", page.getIntent().getStringExtra("url"));
        assertTrue(transparent.isFinishing());
        // Leaving the web page ends the check with FC0000, still carrying the verifyId.
        page.onBackPressed();
        assertEquals("FC0000", result[0].code);
        assertEquals("WB1", result[0].otherParams.getString("verifyId"));

        // without the camera: the system asks, a refusal ends the check
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        result[0] = null;
        ControllerRouter.route("faceH5", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        FaceH5TransparentActivity second = next(null, FaceH5TransparentActivity.class);
        awaitDialog(second, R.id.btn_right);
        // The consent text names the agreement title.
        TextView why = (TextView) dialogView(second, R.id.tv_msg);
        assertTrue(why.getText().toString().contains("刷脸协议"));
        dialogView(second, R.id.btn_right).performClick();
        // Accepting now asks the system for the camera; the test waits for that request before
        // answering it.
        EpayTestSupport.await(() -> shadowOf(second).getLastRequestedPermission() != null);
        // A denied camera result ends the check with FC0102.
        second.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("FC0102", result[0].code);

        // a face page without its controller just closes
        FaceH5TransparentActivity orphan = Robolectric.buildActivity(FaceH5TransparentActivity.class).setup().get();
        EpayTestSupport.await(orphan::isFinishing);
    }

    @Test
    public void h5FacePageGetsTheCameraAndTheBridgeAndEndsTheCheckAtItsCloseUrl() throws Exception {
        ControllerRouter.route("faceH5", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        FaceH5TransparentActivity transparent = next(null, FaceH5TransparentActivity.class);
        // With no agreement fields set on the server, the web page opens without any click.
        FaceWebViewActivity page = awaitNext(transparent, FaceWebViewActivity.class);
        // The web view is the first child of the content root.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);

        // the page asks for the camera, then calls the SDK through its bridge
        String[] granted = new String[1];
        // The page's camera request is granted for video capture.
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(page.getIntent().getStringExtra("url"));
            }

            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted[0] = resources[0];
            }

            public void deny() {
            }
        });
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0]);
        // A bridge call with callback name cb is answered by evaluating cb(...) with code 0.
        EpayTestSupport.bridge(web).call("getDeviceInfo", "{}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        // startsWith checks only the opening of the reply, code 0 before any other field.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("cb({\"code\":0"));

        // the face taken, the page goes where it says: its close address ends the check
        String html;
        // The test fetches the face page itself to find the address it would go to next.
        try (java.io.InputStream in = new java.net.URL(page.getIntent().getStringExtra("url")).openStream()) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Captures the target of the page's location.href assignment, between single quotes.
        java.util.regex.Matcher go = java.util.regex.Pattern.compile("location.href='([^']+)'").matcher(html);
        assertTrue(go.find());
        // The client takes over that load (true), ends the check with 000000 and closes the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, go.group(1)));
        assertEquals("000000", result[0].code);
        assertEquals("WB1", result[0].otherParams.getString("verifyId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void degradedFaceClosesH5cCallersAndFallsBackToTheH5Face() throws Exception {
        // With face degraded on the server, an h5cScene_ caller of the face bridge handler gets
        // code 0 with isFaceDegrade and error FC01d9 instead of a check.
        server.faceFinger.faceDegrade = true;
        FinanceRep[] rep = new FinanceRep[1];
        new FaceDetectHandler().handle("faceDetect", null, app,
                new JSONObject().put("faceDetectBizType", "h5cScene_sdkFace_pay"), r -> rep[0] = r);
        next(null, FaceTransparentActivity.class);
        // The handler's reply comes through its own callback, not the route's.
        EpayTestSupport.await(() -> rep[0] != null);
        assertEquals(0, rep[0].code);
        assertTrue(rep[0].result.getBoolean("isFaceDegrade"));
        assertEquals("FC01d9", rep[0].result.getString("errorCode"));

        // An ordinary face route falls back instead: the transparent page opens
        // FaceH5TransparentActivity and a faceH5 controller is registered.
        ControllerRouter.route("face", app, ControllerJsonBuilder.getFaceJson("pay", "u-1"), r -> result[0] = r);
        FaceTransparentActivity transparent = next(null, FaceTransparentActivity.class);
        awaitNext(transparent, FaceH5TransparentActivity.class);
        assertNotNull(ControllerRouter.getController("faceH5"));
    }
}
