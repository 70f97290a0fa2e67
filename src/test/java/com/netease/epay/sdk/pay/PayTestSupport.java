/*
 * Builds a fresh environment for each pay test: it clears leftover SDK state, starts the server
 * with one order of 12.50 and a balance of 100.00, creates a plain activity as the game and
 * initialises the SDK with biz 801 and the payer's data bus. Tests create it in @Before and call
 * close in @After. Results reported by routed controllers collect in results in arrival order. The
 * helpers start the activity a previous one asked for, find the current content fragment, call and
 * read a web page's bridge, and poll the main looper until a condition holds.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.SdkInit;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.hybrid.PageBridge;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.json.JSONObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Shared set-up of the pay tests: the wallet stand-in with one order, the game's activity, the SDK. */
final class PayTestSupport {
    /**
     * The same secret goes to the SDK's BaseConstants.SECRET_CODE and to the server, so both sides
     * work with one value.
     */
    static final String SECRET = "pay-secret";
    static final String ORDER = "O20260001";

    final EpayServerStandIn server;
    final Activity game;
    final List<ControllerResult> results = new ArrayList<>();

    PayTestSupport() throws Exception {
        reset();
        BaseConstants.SECRET_CODE = SECRET;
        server = new EpayServerStandIn(SECRET);
        // The property carries the server's host for the run; reset clears it so the next test
        // sets its own.
        System.setProperty("epaysdk.testHost", server.getHost());
        server.pay.orders.put(ORDER, "12.50");
        server.pay.balance = "100.00";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        new SdkInit.Builder().setBiz(() -> 801).setCallBack(e -> { }).build().trigger(game);
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = ORDER;
        bus.accountId = "payer@163.com";
        bus.displayAccountId = "payer@163.com";
        BaseData.updateDataBus(bus);
    }

    /**
     * Thirty rounds of 10 ms sleep plus a main-looper idle, about 300 ms, let late answers finish
     * on this test before the activities, controllers and static SDK data are cleared.
     */
    static void reset() {
        // answers still on their way from the stand-in reach this test, not the next one
        for (int i = 0; i < 30; i++) {
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FrameworkActivityManager.getInstance().finishAll();
        ControllerRouter.destroyAll();
        PayData.resetData();
        PayRetainHelper.reset();
        BaseData.resetInitData();
        BaseData.resetCacheData();
        CoreData.biz = null;
        System.clearProperty("epaysdk.testHost");
    }

    void close() {
        // The server is stopped before reset so no new answers start while the looper is being
        // drained.
        server.stop();
        reset();
    }

    /** Starts the activity the last start asked for, as Android would. */
    <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so each start can be taken once;
        // the activity is built from that intent to keep its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected a start of " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Fragment content(FragmentActivity activity) {
        // The cashier-style activities show each step as the fragment in fragment_content.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The web page calls its bridge ("epayBridge".call) with callback "cb". */
    static void bridge(Fragment web, String command, JSONObject msg) {
        WebView view = (WebView) web.getView();
        ((PageBridge) shadowOf(view).getJavascriptInterface(PageBridge.NAME)).call(command, msg.toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last answer the page's callback got, or null. */
    static JSONObject answer(Fragment web) throws Exception {
        String js = shadowOf((WebView) web.getView()).getLastEvaluatedJavascript();
        // Strips the "cb(" prefix and the final ")", so cb({"code":0}) yields {"code":0}; the
        // JavaScript is assumed to be exactly that call.
        return js == null ? null : new JSONObject(js.substring("cb(".length(), js.length() - 1));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds, idling the main looper each round so answers
        // posted from other threads run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // On timeout the failure lists the recorded watch entries and the top activity
                // with its fragments, to show where the flow stopped.
                StringBuilder seen = new StringBuilder();
                for (com.netease.epay.sdk.datac.soldier.Watch w : com.netease.epay.sdk.datac.soldier.PacManHelper.takeAll()) {
                    seen.append(w.action).append(' ').append(w.errorCode).append(' ').append(w.errorDes).append('\n');
                }
                Activity top = FrameworkActivityManager.getInstance().currentActivity();
                seen.append("top: ").append(top);
                if (top instanceof FragmentActivity) {
                    seen.append(' ').append(((FragmentActivity) top).getSupportFragmentManager().getFragments());
                }
                fail("no answer in time\n" + seen);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
