/*
 * Exercises WidgetApi's desktop pinning and app-list calls against a per-test WidgetServer, with
 * WidgetHost playing the launcher. setUp registers the manifest providers, enables pin requests
 * and logs in before any test runs. Results are read back as widget ids per provider class, the
 * server's recorded requests and the texts of the placed view.
 */
package org.belnofen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.netease.yyslscn.WidgetProvider3364725656;
import com.netease.yyslscn.WidgetProvider3435703454;
import com.netease.yyslscn.stubs.WidgetServer;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.util.AppUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** WIDGET-PIN and WIDGET-BIND-APPID: the game asks for a widget on the desktop; WIDGET-APPLIST. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPinTest {
    private WidgetServer server;
    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Throwable {
        server = WidgetServer.start();
        context = RuntimeEnvironment.getApplication();
        widgets = WidgetHost.install(context);
        // The shadow manager reports pin requests as unsupported unless this is set, and the pin
        // tests depend on that support.
        widgets.setRequestPinAppWidgetSupported(true);
        WidgetApi.setUp(context, server.url(), "g42");
        WidgetApi.setLogin(context, "s1", "r7", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int[] ids(Class<?> provider) {
        // Ids bound to one provider class; the pin tests count these after pinning.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }

    @Test
    public void appIdWithItsOwnProviderPinsThatProvider() {
        assertTrue(WidgetApi.addWidget2Desktop(context, "3435703454", "medium"));

        assertEquals(1, ids(WidgetProvider3435703454.class).length);
        assertEquals(0, ids(WidgetProvider3364725656.class).length);
    }

    @Test
    public void otherAppIdPinsTheGenericProviderOfItsSizeWhichBindsAndShowsIt() {
        assertTrue(WidgetApi.addWidget2Desktop(context, "777", "medium"));
        // Draining the main looper lets the pinned widget's posted update finish before its
        // config, the server requests and its view are read.
        WidgetHost.idle();

        int[] placed = ids(WidgetProvider3364725656.class);
        assertEquals(1, placed.length);
        assertEquals("777", AppUtil.getAppWidgetConfig(context, placed[0]).getString("appId"));
        assertEquals("777", server.requests("view").get(0).getString("appId"));
        assertEquals("medium", server.requests("view").get(0).getString("size"));
        // The generic medium provider must end up showing the logged-in view for app 777 rather
        // than its bundled layout.
        assertTrue(WidgetHost.texts(widgets.getViewFor(placed[0])).contains("r7 @ s1"));
    }

    @Test
    public void appListOfASizeAndItsCache() {
        server.addApp("3435703454", "medium");
        server.addApp("3693433479", "large");

        JSONArray list = WidgetApi.getAppList(context, "medium");
        assertEquals(1, list.size());
        assertEquals("3435703454", list.getJSONObject(0).getString("appId"));
        // The second call can only return the first list from a cache, since the server now fails;
        // so the first call must succeed before this.
        server.setFailing(true);
        assertEquals(list, WidgetApi.getAppList(context, "medium"));
    }
}
