package com.netease.epay.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.PageBridge;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.yyslscn.stubs.EpayServerStandIn;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Shared set-up of the epay tests: static state reset, the server stand-in, waiting for answers. */
final class EpayTestSupport {
    static final String SECRET = "test-secret";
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

    /** A business for the router: remembers its start and params, ends with what it is dealt. */
    public static class TestController extends BaseController {
        static TestController last;
        final List<BaseEvent> dealt = new ArrayList<>();
        final JSONObject got;

        public TestController(JSONObject params, ControllerCallback callback) {
            super(params, callback);
            got = params;
            last = this;
        }

        @Override
        public void start(Context context) {
        }

        @Override
        public void deal(BaseEvent event) {
            dealt.add(event);
            exit(event);
        }
    }

    /** A pre-check that passes: it tells its controller success. */
    public static class PassingAction extends AbsPreCheckAction {
        public PassingAction(SdkActivity act, BaseController controller) {
            super(act, controller);
        }

        @Override
        public void execute() {
            controller.deal(new BaseEvent("000000", null, act));
        }
    }

    /** The bridge of the page's web view, as the page's script calls it. */
    static PageBridge bridge(WebView page) {
        return (PageBridge) shadowOf(page).getJavascriptInterface(PageBridge.NAME);
    }
}
