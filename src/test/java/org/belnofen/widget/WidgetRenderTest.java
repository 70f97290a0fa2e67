/*
 * Places widgets through WidgetHost against a per-test WidgetServer and checks what each update
 * renders: the server's view for the logged-in role, a cached copy when the server fails, a
 * retried image download, the bundled layout when no view comes back, and a snapshot layout when
 * even the layout file is missing. ShadowGifMovie supplies GIF decoding so that GIF elements
 * render frames. Placing again with the same id sends a second update to the same widget, which
 * several tests use to see what carries over between updates.
 */
package org.belnofen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.netease.yyslscn.WidgetProvider3435703454;
import com.netease.yyslscn.stubs.WidgetServer;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.provider.WidgetSmallProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** WIDGET-RENDER: a placed widget sent APPWIDGET_UPDATE shows the server's view, or its fallbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public class WidgetRenderTest {
    private WidgetServer server;
    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Throwable {
        server = WidgetServer.start();
        context = RuntimeEnvironment.getApplication();
        widgets = WidgetHost.install(context);
        // Login is left to each test: a test that skips it gets no view from the server.
        WidgetApi.setUp(context, server.url(), "g42");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateRendersTheServersView() throws Exception {
        WidgetApi.setLogin(context, "s1", "r7", "");
        int id = WidgetHost.place(context, widgets, WidgetProvider3435703454.class, 11);

        // The provider's own app id and medium size must reach the server in the first view
        // request.
        JSONObject request = server.requests("view").get(0);
        assertEquals("3435703454", request.getString("appId"));
        assertEquals("medium", request.getString("size"));
        View view = widgets.getViewFor(id);
        // the title, and the animated battery line: fixedSize with a width and no height
        assertTrue(WidgetHost.texts(view).contains("r7 @ s1"));
        // Index 1 is the second text in depth-first order, the battery line after the title.
        assertTrue(WidgetHost.texts(view).get(1).startsWith("battery "));
        assertNotNull(view.findViewById(R.id.anim_flipper));
        // the downloaded image and the GIF's frames, each through the file provider
        ImageView icon = (ImageView) ((ViewGroup) view.findViewById(R.id.one_layout_relative)).getChildAt(4);
        assertNotNull(icon.getDrawable());
        ViewGroup gif = view.findViewById(R.id.frame_anim_flipper);
        // The flipper holds one image view per GIF frame; the server's GIF yields four, and the
        // last of them must have its drawable.
        assertEquals(4, gif.getChildCount());
        assertNotNull(((ImageView) gif.getChildAt(3)).getDrawable());
    }

    @Test
    public void elementsWithoutAHideFlagAreShown() throws Exception {
        // The server now writes no hide flag on elements, so showing them must be the default.
        server.setHideWritten(false);
        WidgetApi.setLogin(context, "s1", "r7", "");
        View view = widgets.getViewFor(WidgetHost.place(context, widgets, WidgetProvider3435703454.class, 16));

        // the title, and the GIF: the last element of the subtree
        assertTrue(WidgetHost.texts(view).contains("r7 @ s1"));
        assertNotNull(view.findViewById(R.id.frame_anim_flipper));
    }

    @Test
    public void serverErrorShowsTheCachedView() throws Exception {
        WidgetApi.setLogin(context, "s1", "r7", "");
        int id = WidgetHost.place(context, widgets, WidgetProvider3435703454.class, 12);
        server.setFailing(true);
        // Second update to the same id while the server fails; the title must still come from the
        // first, cached response.
        WidgetHost.place(context, widgets, WidgetProvider3435703454.class, id);

        assertTrue(WidgetHost.texts(widgets.getViewFor(id)).contains("r7 @ s1"));
    }

    @Test
    public void anImageWhoseDownloadFailedIsDownloadedAtTheNextUpdate() throws Exception {
        WidgetApi.setLogin(context, "s1", "r7", "");
        // Image downloads fail during the first update and succeed during the second, which must
        // fetch the image again rather than keep the failure.
        server.setImagesFailing(true);
        int id = WidgetHost.place(context, widgets, WidgetProvider3435703454.class, 17);
        server.setImagesFailing(false);
        WidgetHost.place(context, widgets, WidgetProvider3435703454.class, id);

        ImageView icon = (ImageView) ((ViewGroup) widgets.getViewFor(id).findViewById(R.id.one_layout_relative)).getChildAt(4);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void emptyViewShowsTheBundledLayoutInTheLanguage() throws Exception {
        // no role: the server has no view ("offline")
        int id = WidgetHost.place(context, widgets, WidgetProvider3435703454.class, 13);

        // Exactly one view request: with no role the server answers with no view and nothing asks
        // again.
        assertEquals(1, server.requests("view").size());
        // The list's toString holds every text in the view, so the bundled layout must show this
        // one text and nothing else.
        assertEquals("[Open the game]", WidgetHost.texts(widgets.getViewFor(id)).toString());
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherLanguageShowsTheDefaultLanguage() throws Exception {
        int id = WidgetHost.place(context, widgets, WidgetProvider3435703454.class, 14);

        // With a French locale the bundled layout's text comes from the default resources, not the
        // English ones.
        assertEquals("[打开游戏]", WidgetHost.texts(widgets.getViewFor(id)).toString());
    }

    @Test
    public void everyProviderRendersItsSize() throws Exception {
        WidgetApi.setLogin(context, "s1", "r7", "");
        String[][] providers = {
                {"3364725655", "small"}, {"3364725656", "medium"}, {"3364725657", "large"}, {"3435703454", "medium"},
                {"3438195945", "medium"}, {"3693433479", "large"}, {"3693433487", "medium"}, {"3694637269", "small"},
                {"3994692332", "large"}, {"4170184516", "small"}, {"4257622959", "medium"}, {"4362786233", "medium"}};
        // Ids run from 101 to 112 in table order; the first three rows, ids 101 to 103, are the
        // generic providers.
        int id = 100;
        for (String[] provider : providers) {
            Class<? extends BroadcastReceiver> type = Class.forName("com.netease.yyslscn.WidgetProvider" + provider[0]).asSubclass(BroadcastReceiver.class);
            View view = widgets.getViewFor(WidgetHost.place(context, widgets, type, ++id));
            // Each size has its own root id, looked up by name, for example widget_medium_root for
            // a medium provider.
            int root = context.getResources().getIdentifier("widget_" + provider[1] + "_root", "id", context.getPackageName());
            // The provider's number is the assertion message, so a failing row names itself.
            assertNotNull(provider[0], view.findViewById(root));
            // the generic ones know no app id yet: their bundled layout; the others: the server's view
            String first = WidgetHost.texts(view).get(0);
            assertEquals(provider[0], id <= 103 ? "Open the game" : "r7 @ s1", first);
        }
    }

    /** A provider whose layout file is missing. */
    public static class NoLayoutProvider extends WidgetSmallProvider {
        @Override
        public String getFigmaFilePath() {
            // Names a layout file that does not exist, so rendering has to fall back.
            return "missing.json";
        }

        @Override
        public int getDefaultLayout() {
            return com.netease.yyslscn.R.layout.widget_snapshot_3364725655;
        }
    }

    @Test
    public void noViewAndNoLayoutFileShowsTheSnapshot() throws Exception {
        // No login and no layout file: the widget shows the snapshot layout from getDefaultLayout.
        int id = WidgetHost.place(context, widgets, NoLayoutProvider.class, 15);

        assertEquals("[Security]", WidgetHost.texts(widgets.getViewFor(id)).toString());
    }
}
