package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EpayEntranceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ControllerResult[] result = new ControllerResult[1];

    @Before
    public void setUp() {
        EpayTestSupport.reset();
        ControllerRouter.initCtrlManifest(Collections.singletonMap("entranceTest", EpayTestSupport.TestController.class.getName()));
    }

    @After
    public void tearDown() {
        EpayTestSupport.reset();
    }

    private CommonEntranceActivity enter(String action) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommonEntranceActivity.start(caller, "entranceTest", action, "biz-1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(CommonEntranceActivity.class, intent).setup().get();
    }

    @Test
    public void entranceRunsThePreCheckActionForItsController() {
        ControllerRouter.route("entranceTest", app, null, r -> result[0] = r);
        CommonEntranceActivity page = enter(EpayTestSupport.PassingAction.class.getName());
        assertEquals("biz-1", page.bizId());
        assertEquals("000000", result[0].code);
        assertSame(page, result[0].activity);
    }

    @Test
    public void entranceFailsWithoutUsableActionAndClosesWithoutController() {
        ControllerRouter.route("entranceTest", app, null, r -> result[0] = r);
        CommonEntranceActivity page = enter("no.such.PreCheckAction");
        assertEquals("FC0302", result[0].code);
        assertTrue(page.isFinishing());

        result[0] = null;
        page = enter(EpayTestSupport.PassingAction.class.getName());
        assertTrue(page.isFinishing());
        assertEquals(null, result[0]);
    }
}
