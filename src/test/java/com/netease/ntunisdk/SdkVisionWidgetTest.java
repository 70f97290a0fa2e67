/*
 * Drives the visionwidget channel through extendFunc against a local WidgetServer and a widget
 * host installed on the Robolectric activity. The tests then read back the JSON answers, the
 * config stored by WidgetApi, the enabled state of the two widget provider components and the text
 * rendered into bound widgets. Some of the channel's work finishes off the test thread, so the
 * helpers poll by idling the host and sleeping. Setup starts the server, builds the activity and
 * host, and initialises SdkMgr before the channel is made. Teardown clears the listener and stops
 * the server. The tests cover init, configuration, refresh, added checks, ban and allow, pinning,
 * the shortcut permission and answers to bad calls.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.visionwidget.OnVisionWidgetClick;
import com.netease.yyslscn.WidgetProvider3364725656;
import com.netease.yyslscn.WidgetProvider3435703454;
import com.netease.yyslscn.stubs.WidgetServer;

import org.belnofen.widget.WidgetHost;
import org.belnofen.widget.api.WidgetApi;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** UNI-VW: the game drives the widgets through the visionwidget channel's extendFunc. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkVisionWidgetTest {
    /**
     * Local server whose url the tests pass as the channel's domain; its recorded requests show
     * what refresh fetched.
     */
    private WidgetServer server;
    private Activity activity;
    /**
     * Shadow of the AppWidgetManager set up by WidgetHost.install; tests bind widget ids, switch
     * pin support and read rendered views through it.
     */
    private ShadowAppWidgetManager widgets;
    private final List<JSONObject> answers = new ArrayList<>();
    private SdkVisionWidget channel;

    @Before
    public void setUp() throws Throwable {
        server = WidgetServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        widgets = WidgetHost.install(activity);
        SdkMgr.init(activity);
        SdkMgr.setExtendFuncListener(json -> {
            try {
                answers.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        channel = new SdkVisionWidget(activity);
    }

    @After
    public void tearDown() {
        SdkMgr.setExtendFuncListener(null);
        server.stop();
    }

    /**
     * Waits for one new answer by polling up to 100 times, idling the host and sleeping 20 ms each
     * time. If none arrives it returns the newest earlier answer, or throws when there is none.
     */
    private JSONObject call(String json) throws Exception {
        int before = answers.size();
        channel.extendFunc(json);
        for (int i = 0; i < 100 && answers.size() == before; i++) {
            WidgetHost.idle();
            Thread.sleep(20);
        }
        return answers.get(answers.size() - 1);
    }

    private int state(Class<?> provider) {
        // Returns the provider component's PackageManager enabled-state constant.
        return activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, provider));
    }

    @Test
    public void initReportsTheCachedUdidAndAllowsTheWidgets() throws Exception {
        // Seeds the shared-preferences file and key that init reads the cached value from.
        activity.getSharedPreferences("visionwidget_drpf_cache", 0).edit().putString("drpf_cache_key", "udid-1").commit();
        int[] finished = {-1};
        channel.init(code -> finished[0] = code);

        // init enables the provider without blocking, so the test idles and sleeps until the
        // component reports enabled, giving up after 100 rounds.
        for (int i = 0; i < 100 && state(WidgetProvider3435703454.class) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED; i++) {
            WidgetHost.idle();
            Thread.sleep(20);
        }
        assertEquals(2, finished[0]);
        // init reports the cached value exactly once through SdkMgr.
        assertEquals("[udid-1]", SdkMgr.getReported().toString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(WidgetProvider3435703454.class));
    }

    @Test
    public void setUpLoginRefreshAndIsAdded() throws Exception {
        // With both domain and gameId, setUp answers respCode 0 and errorCode 0;
        // badCallsAreAnswered shows that leaving out gameId gives respCode 1.
        JSONObject answer = call("{\"methodId\":\"setUp\",\"channel\":\"visionwidget\",\"domain\":\"" + server.url() + "\",\"gameId\":\"g42\"}");
        assertEquals(0, answer.getInt("respCode"));
        assertEquals(0, answer.getInt("errorCode"));
        call("{\"methodId\":\"setLogin\",\"channel\":\"visionwidget\",\"roleId\":\"r7\",\"server\":\"s1\",\"extra\":\"\"}");
        call("{\"methodId\":\"setEnv\",\"channel\":\"visionwidget\",\"env\":\"test\"}");
        // The stored config is a fastjson object, not an org.json one.
        com.alibaba.fastjson.JSONObject config = WidgetApi.getConfig(activity);
        assertEquals(server.url(), config.getString("domain"));
        assertEquals("r7", config.getString("roleId"));
        assertEquals("test", config.getString("env"));
        // extraData is held as a JSON string inside the config, so it is parsed a second time to
        // read its type.
        assertEquals("widget", com.alibaba.fastjson.JSONObject.parseObject(config.getString("extraData")).getString("type"));
        // The click callback is stored as a class name, not as an instance.
        assertEquals(OnVisionWidgetClick.class.getName(), WidgetApi.getOnWidgetClickCallback(activity));
        // No widget is bound yet, so isAdded answers false for this role and server.
        assertFalse(call("{\"methodId\":\"isAdded\",\"channel\":\"visionwidget\",\"roleId\":\"r7\",\"server\":\"s1\"}").getBoolean("result"));

        // Binding id 21 to the provider gives refresh a widget to render. refresh fetches "view"
        // from the server with the logged-in roleId, and the widget then shows "r7 @ s1".
        widgets.bindAppWidgetId(21, new ComponentName(activity, WidgetProvider3435703454.class));
        answer = call("{\"methodId\":\"refresh\",\"channel\":\"visionwidget\"}");
        // A further idle lets the host apply the views pushed during refresh before they are read.
        WidgetHost.idle();

        assertEquals(0, answer.getInt("errorCode"));
        assertEquals("r7", server.requests("view").get(0).getString("roleId"));
        assertTrue(WidgetHost.texts(widgets.getViewFor(21)).contains("r7 @ s1"));
        assertTrue(call("{\"methodId\":\"isAdded\",\"channel\":\"visionwidget\",\"roleId\":\"r7\",\"server\":\"s1\"}").getBoolean("result"));
        // appId 3435703454 matches the bound provider and answers true; 777 has no bound widget
        // and answers false.
        assertTrue(call("{\"methodId\":\"isAddedWithAppId\",\"channel\":\"visionwidget\",\"roleId\":\"r7\",\"server\":\"s1\",\"appId\":\"3435703454\"}").getBoolean("result"));
        assertFalse(call("{\"methodId\":\"isAddedWithAppId\",\"channel\":\"visionwidget\",\"roleId\":\"r7\",\"server\":\"s1\",\"appId\":\"777\"}").getBoolean("result"));
    }

    @Test
    public void banAllowAndAddToTheDesktop() throws Exception {
        // banWidget and allowWidget switch the WidgetProvider3364725656 component between disabled
        // and enabled.
        call("{\"methodId\":\"banWidget\",\"channel\":\"visionwidget\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(WidgetProvider3364725656.class));
        call("{\"methodId\":\"allowWidget\",\"channel\":\"visionwidget\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(WidgetProvider3364725656.class));

        // With pinning supported, each add call pins one widget under its provider: 3435703454
        // under WidgetProvider3435703454, and 777 under WidgetProvider3364725656. The WithRes
        // variant echoes the appId in its answer.
        widgets.setRequestPinAppWidgetSupported(true);
        assertEquals(0, call("{\"methodId\":\"addWidget2Desktop\",\"channel\":\"visionwidget\",\"appId\":\"3435703454\",\"size\":\"medium\"}").getInt("errorCode"));
        assertEquals(1, AppWidgetManager.getInstance(activity).getAppWidgetIds(new ComponentName(activity, WidgetProvider3435703454.class)).length);
        JSONObject added = call("{\"methodId\":\"addWidget2DesktopWithRes\",\"channel\":\"visionwidget\",\"appId\":\"777\",\"size\":\"medium\"}");
        assertEquals(0, added.getInt("errorCode"));
        assertEquals("777", added.getString("appId"));
        assertEquals(1, AppWidgetManager.getInstance(activity).getAppWidgetIds(new ComponentName(activity, WidgetProvider3364725656.class)).length);

        // When the launcher cannot pin, the add call answers errorCode 1.
        widgets.setRequestPinAppWidgetSupported(false);
        assertEquals(1, call("{\"methodId\":\"addWidget2DesktopWithRes\",\"channel\":\"visionwidget\",\"appId\":\"777\",\"size\":\"small\"}").getInt("errorCode"));
    }

    @Test
    public void shortcutPermissionAndItsPage() throws Exception {
        // With the default build and app-op settings, the permission check answers true.
        assertTrue(call("{\"methodId\":\"isShortcutPermissionGranted\",\"channel\":\"visionwidget\"}").getBoolean("result"));
        // MIUI: the user has not let the app add to the desktop
        ShadowBuild.setManufacturer("Xiaomi");
        // Once the manufacturer is changed and this app-op code is set to MODE_IGNORED for the
        // app's uid and package, the check answers false.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(10017, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(call("{\"methodId\":\"isShortcutPermissionGranted\",\"channel\":\"visionwidget\"}").getBoolean("result"));
        // The settings page is started as an activity whose intent carries the package name under
        // extra_pkgname.
        call("{\"methodId\":\"gotoMiuiShortcutPermissionPage\",\"channel\":\"visionwidget\"}");
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", page.getAction());
        assertEquals(activity.getPackageName(), page.getStringExtra("extra_pkgname"));
    }

    @Test
    public void badCallsAreAnswered() throws Exception {
        // A missing gameId gives respCode 1. An unknown methodId gives respCode 2 and echoes the
        // methodId. A request for another channel gets no answer at all.
        JSONObject missing = call("{\"methodId\":\"setUp\",\"channel\":\"visionwidget\",\"domain\":\"x\"}");
        assertEquals(1, missing.getInt("respCode"));
        JSONObject unknown = call("{\"methodId\":\"noSuch\",\"channel\":\"visionwidget\"}");
        assertEquals(2, unknown.getInt("respCode"));
        assertEquals("noSuch", unknown.getString("methodId"));
        int before = answers.size();
        // Called directly rather than through call(), because call() would wait for an answer that
        // never comes and then return a stale one.
        channel.extendFunc("{\"methodId\":\"setEnv\",\"channel\":\"other\",\"env\":\"x\"}");
        assertEquals(before, answers.size());
    }
}
