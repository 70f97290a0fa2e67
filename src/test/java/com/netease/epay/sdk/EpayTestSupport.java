/*
 * Helpers shared by the epay tests. reset clears the SDK's static state, and server starts an
 * EpayServerStandIn and points the SDK at it through the epaysdk.testHost property. init triggers
 * SdkInit with biz type 963 and collects exits into exits, and await polls a condition while
 * running the main looper. Tests call reset in both setUp and tearDown, and they call server
 * before init or any request.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.PageBridge;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Shared set-up of the epay tests: static state reset, the server stand-in, waiting for answers. */
final class EpayTestSupport {
    /**
     * This is both the server's signing secret and BaseConstants.SECRET_CODE after reset, so
     * answers verify unless a test changes one of the two.
     */
    static final String SECRET = "test-secret";
    /**
     * Exit events collect here in arrival order until the next reset.
     */
    static final List<EpayEvent> exits = new ArrayList<>();

    static void reset() {
        // answers still on their way from the stand-in reach this test, not the next one
        for (int i = 0; i < 30; i++) {
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FrameworkActivityManager.getInstance().finishAll();
        ControllerRouter.destroyAll();
        BaseData.resetInitData();
        BaseData.resetCacheData();
        BaseData.uuid_HABO = null;
        BaseData.deviceId = null;
        BaseData.appId = null;
        CoreData.biz = null;
        HttpClient.setParseCallback(null);
        ExitUtil.registerCallBack(null, null);
        PacManHelper.takeAll();
        exits.clear();
        BaseConstants.SECRET_CODE = SECRET;
        // Once the property is cleared, a following test's requests cannot reach a server that
        // belonged to an earlier test.
        System.clearProperty("epaysdk.testHost");
    }

    static EpayServerStandIn server() throws Exception {
        EpayServerStandIn server = new EpayServerStandIn(SECRET);
        System.setProperty("epaysdk.testHost", server.getHost());
        return server;
    }

    static void init(Context context) {
        new SdkInit.Builder().setBiz(() -> 963).setCallBack(exits::add).build().trigger(context);
    }

    /**
     * Polls every 10 ms for up to 10 seconds and runs the main looper on each round, failing the
     * test with "no answer in time" once the deadline passes.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // what the answer posted to the main thread runs too
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bridge of the page's web view, as the page's script calls it. */
    static PageBridge bridge(WebView page) {
        // Looks up the interface that the page added to its WebView under PageBridge.NAME; calling
        // this object's methods acts as the page's script would.
        return (PageBridge) shadowOf(page).getJavascriptInterface(PageBridge.NAME);
    }
}
