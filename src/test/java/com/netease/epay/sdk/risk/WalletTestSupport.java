/*
 * Builds and tears down the shared state each wallet test relies on. The constructor clears static
 * SDK data, starts a server object given the same secret as BaseConstants.SECRET_CODE, points the
 * SDK at it through the epaysdk.testHost system property, seeds one order of 8.00 and a balance of
 * 100.00, creates a plain game Activity, runs SdkInit on it and loads a CustomerDataBus with the
 * order. Controllers routed by tests report into results; started, content and await let tests
 * reach the resulting pages. close must follow each instance, since it stops the server and clears
 * the same statics again.
 */
package com.netease.epay.sdk.risk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.SdkInit;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up of the account tests: the wallet stand-in, the game's activity, the SDK. */
public final class WalletTestSupport {
    static final String SECRET = "wallet-secret";
    public static final String ORDER = "O20261501";

    public final EpayServerStandIn server;
    public final Activity game;
    public final List<ControllerResult> results = new ArrayList<>();

    public WalletTestSupport() throws Exception {
        // Resetting first means data left by an earlier test, including one that failed before its
        // close, cannot leak into this setup.
        reset();
        BaseConstants.SECRET_CODE = SECRET;
        server = new EpayServerStandIn(SECRET);
        System.setProperty("epaysdk.testHost", server.getHost());
        server.pay.orders.put(ORDER, "8.00");
        server.pay.balance = "100.00";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The biz supplier always answers 1 and the init callback ignores its argument, so init
        // errors surface only through later assertions.
        new SdkInit.Builder().setBiz(() -> 1).setCallBack(e -> { }).build().trigger(game);
        CustomerDataBus bus = new CustomerDataBus();
        bus.orderId = ORDER;
        bus.accountId = "payer@163.com";
        BaseData.updateDataBus(bus);
    }

    public static void reset() {
        FrameworkActivityManager.getInstance().finishAll();
        ControllerRouter.destroyAll();
        PayData.resetData();
        BaseData.resetInitData();
        BaseData.resetCacheData();
        CoreData.biz = null;
        System.clearProperty("epaysdk.testHost");
    }

    public void close() {
        server.stop();
        reset();
    }

    /** Starts the activity the last start asked for, as Android would. */
    public <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded start, so each start can be claimed once;
        // the test fails when nothing was started or when the start targets another class than
        // type.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected a start of " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Fragment content(FragmentActivity activity) {
        // Every page checked here hosts its current step in R.id.fragment_content; returns null
        // when nothing is attached there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Checks the condition before sleeping, so one already true returns at once; otherwise it
     * polls every 10 ms for up to 10 seconds, idling the main looper between checks so posted
     * callbacks and answers delivered to the main thread run. On timeout fail throws an
     * AssertionError, which ends the loop.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
