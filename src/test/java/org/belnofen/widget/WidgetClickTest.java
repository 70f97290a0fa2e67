/*
 * Checks that tapping a widget element launches the click activity set through WidgetApi, and that
 * creating that activity posts a click report to the test server. Each test gets its own
 * WidgetServer, started before and stopped after. The widget is placed only after setup, login and
 * the click class are configured, because placing it sends the update that renders it.
 */
package org.belnofen.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.ntunisdk.visionwidget.OnVisionWidgetClick;
import com.netease.yyslscn.WidgetProvider3435703454;
import com.netease.yyslscn.stubs.WidgetServer;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.util.ViewUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** WIDGET-CLICK: a tap on an element opens the registered click class, which reports the click to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetClickTest {
    private WidgetServer server;

    @Before
    public void setUp() throws Exception {
        server = WidgetServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tapReportsTheClick() throws Throwable {
        Application context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = WidgetHost.install(context);
        WidgetApi.setUp(context, server.url(), "g42");
        WidgetApi.setLogin(context, "s1", "r7", "");
        // The click class is given by name; the tap below must start an activity of exactly this
        // class.
        WidgetApi.setOnWidgetClickCallback(context, OnVisionWidgetClick.class.getName());
        int id = WidgetHost.place(context, widgets, WidgetProvider3435703454.class, 31);

        View title = WidgetHost.textViews(widgets.getViewFor(id)).get(0);
        assertEquals("r7 @ s1", String.valueOf(((TextView) title).getText()));
        // Under Robolectric the tap only records the intent of the started activity; the activity
        // is not created until it is built below.
        title.performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(OnVisionWidgetClick.class.getName(), opened.getComponent().getClassName());
        // Creating the activity from the recorded intent is what sends the click report that the
        // server records.
        Robolectric.buildActivity(OnVisionWidgetClick.class, opened).create();

        JSONObject click = server.requests("click").get(0);
        assertEquals("title", click.getString("dataKey"));
        assertEquals("3435703454", click.getString("appId"));
        assertEquals("click", click.getString("mode"));
        // The reported design id must match the one cached for widget 31 when it was rendered.
        assertEquals(ViewUtil.getCachedDesignId(context, id), click.getLong("designId"));
    }
}
