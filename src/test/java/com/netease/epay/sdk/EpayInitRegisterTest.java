/*
 * Checks what SdkInit.trigger sets up and how the register route reports to its caller. The first
 * test builds the SDK with biz type 963, exits collected into EpayTestSupport.exits and a
 * one-entry controller manifest. It then checks the stored uuid, the SDK database, the hybrid
 * handler, routing by manifest and the reporting of exits. register() starts a server, optionally
 * initialises the SDK, routes "register", drives the started RegisterActivity and waits for the
 * callback.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.register.RegisterActivity;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import epay.internal.SdkDatabase;
import epay.internal.VerifyIdentityHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EpayInitRegisterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EpayServerStandIn server;

    @Before
    public void setUp() {
        EpayTestSupport.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        EpayTestSupport.reset();
    }

    @Test
    public void triggerSetsUuidBizTablesHandlerManifestAndExit() throws Exception {
        // Biz type 963 and the exit callback set here come back in the exit event asserted further
        // down.
        new SdkInit.Builder().setBiz(() -> 963).setCallBack(EpayTestSupport.exits::add)
                .setCtrlManifest(Collections.singletonMap("addCard", AddOrVerifyCardController.class.getName()))
                .build().trigger(app);
        String uuid = BaseData.uuid_HABO;
        assertNotNull(uuid);
        // The uuid is also stored in the epaysdk_sp preferences under epaysdk_habo_dev_uuid_val,
        // which is where the second init at the end of this test must read it back from.
        assertEquals(uuid, app.getSharedPreferences("epaysdk_sp", Context.MODE_PRIVATE).getString("epaysdk_habo_dev_uuid_val", null));
        assertEquals(963, CoreData.biz.type());
        SQLiteDatabase db = DbHelper.get(SdkDatabase.NAME);
        // Inserting a row shows that trigger created the data_point table in the SDK database;
        // execSQL throws if the table is missing.
        db.execSQL("INSERT INTO data_point (content, time) VALUES (?, ?)", new Object[]{"dp", 1L});
        assertTrue(Hybrid.newHandler("verifyIdentity") instanceof VerifyIdentityHandler);

        // The manifest passed to the builder maps addCard to AddOrVerifyCardController, so routing
        // creates and registers that controller.
        ControllerRouter.route("addCard", app, new JSONObject(), null);
        assertTrue(ControllerRouter.getController("addCard") instanceof AddOrVerifyCardController);
        // A failed exit reaches the builder's callback carrying the code and biz type 963, and it
        // also removes the live controller.
        SdkExitKeeper.callExitFailed("FC1002", "SDK内部出现错误退出");
        assertEquals("FC1002", EpayTestSupport.exits.get(0).code);
        assertEquals(963, EpayTestSupport.exits.get(0).biztype);
        assertNull(ControllerRouter.getController("addCard"));

        // Only the in-memory uuid is cleared, so a second init must restore the same value instead
        // of making a new one.
        BaseData.uuid_HABO = null;
        EpayTestSupport.init(app);
        assertEquals(uuid, BaseData.uuid_HABO);
    }

    /**
     * Returns a one-element array that the callback fills; await fails the test if the result has
     * not arrived within its timeout. With init false the SDK is not initialised before routing.
     */
    private ControllerResult[] register(boolean init) throws Exception {
        server = EpayTestSupport.server();
        if (init) {
            EpayTestSupport.init(app);
        }
        final ControllerResult[] result = new ControllerResult[1];
        ControllerRouter.route("register", app, new JSONObject(), r -> result[0] = r);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<RegisterActivity> page = Robolectric.buildActivity(RegisterActivity.class, started).setup();
        EpayTestSupport.await(() -> result[0] != null);
        // The page finishes itself once it has reported its result.
        assertTrue(page.get().isFinishing());
        return result;
    }

    @Test
    public void registerRouteRegistersTheDevice() throws Exception {
        ControllerResult result = register(true)[0];
        assertEquals("000000", result.code);
        // The device id kept in BaseData is the MD5 of the uuid, a bar and the phone model name;
        // for uuid u and model M that is MD5("u|M").
        assertEquals(DigestUtil.getMD5(BaseData.uuid_HABO + "|" + BaseConstants.PHONE_MODEL_NAME), BaseData.deviceId);
        assertNull(ControllerRouter.getController("register"));
    }

    @Test
    public void registerFailureAndBackPressReachTheCaller() throws Exception {
        // Without init the registration fails with 020001, and no device id is stored.
        ControllerResult result = register(false)[0];
        assertEquals("020001", result.code);
        assertNull(BaseData.deviceId);

        final ControllerResult[] back = new ControllerResult[1];
        ControllerRouter.route("register", app, new JSONObject(), r -> back[0] = r);
        // Only create() runs, so the page is never resumed, yet its back press must still reach
        // the caller as FC0000.
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        page.onBackPressed();
        assertEquals("FC0000", back[0].code);
        assertTrue(page.isFinishing());
    }
}
