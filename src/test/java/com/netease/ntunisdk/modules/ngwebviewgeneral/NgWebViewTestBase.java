package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.BaseDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.yyslscn.stubs.H5PageServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared set-up of the web view tests: a game activity, the page server, the game's callback. */
public abstract class NgWebViewTestBase {
    protected H5PageServer server;
    protected Activity game;
    /**
     * Copy-on-write lists because callbacks may add from worker threads while the test thread
     * iterates them in gameGot, which then cannot throw ConcurrentModificationException.
     */
    protected final List<String> gameMsgs = new CopyOnWriteArrayList<>();
    protected final List<String> moduleCalls = new CopyOnWriteArrayList<>();

    @Before
    public void setUpBase() throws Exception {
        // Statics are cleared here as well as in tearDown, so each test starts from the same state
        // whatever ran before it in this JVM.
        resetStatics();
        server = new H5PageServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NgWebView.getInst().setWebViewCallback(new WebViewCallback() {
            @Override
            public void log(String msg) {
            }

            @Override
            public void onWebViewMsg(String json) {
                gameMsgs.add(json);
            }
        });
        // the game's permission and device modules, as the modules framework would host them
        ModulesManager.getInst().registerModule("permission", (source, json) -> {
            // Records each JSON request sent to the permission module and answers every one with
            // an empty string.
            moduleCalls.add(json);
            return "";
        });
        // deviceInfo answers "wifi" whatever the request.
        ModulesManager.getInst().registerModule("deviceInfo", (source, json) -> "wifi");
    }

    @After
    public void tearDownBase() throws Exception {
        server.stop();
        resetStatics();
    }

    private static void resetStatics() throws Exception {
        // Private static fields are reset through reflection; each name must match the declared
        // field exactly, or getDeclaredField throws NoSuchFieldException and setup fails.
        setStatic(NgWebView.class, "ngwebview", null);
        setStatic(NgWebviewProxy2.class, "sInstance", null);
        setStatic(BaseDialog.class, "mDialog", null);
        setStatic(BaseDialog.class, "mDialogView", null);
        NgWebviewActivity.mInstance = null;
        UniWebView.setWebViewCallbackOfUniSDK(null);
        ModulesManager.getInst().registerModule("permission", null);
        ModulesManager.getInst().registerModule("deviceInfo", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on OkHttp or Glide threads), 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // This loop never fails on timeout: after 10 s it just stops, so the caller must assert
        // the condition itself. The 20 ms sleep lets other threads progress between looper runs.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // One last idle, so work posted by the thread that made the condition true is also run
        // before the caller checks.
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first with the root tried first: returns the first view of the type in pre-order,
        // or null when the tree holds none.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected boolean gameGot(String text) {
        for (String msg : gameMsgs) {
            if (msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
