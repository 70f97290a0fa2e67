package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayLoginTestSupport;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.pay.activity.MpayPayActivity;
import com.netease.mpay.pay.engine.PayEngine;
import com.netease.mpay.runtime.SdkContext;
import com.netease.yyslscn.stubs.MpayLoginServer;
import com.netease.yyslscn.stubs.MpayPayHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The game's account "bob@mail.com", logged in through the login SDK's own pages
 * (AppContext.login) and the game's session login against the stand-in, and the game's pay call.
 */
final class MpayPayTestSupport {
    static final String GAME = "game1";

    final MpayLoginServer server;
    final MpayLoginServer.Account account;
    final Activity game;

    MpayPayTestSupport() throws Exception {
        this(1);
    }

    /** The game's settings at the stand-in pick checkstand 1, 2 or 3; the game's login and session login keep them. */
    MpayPayTestSupport(int payType) throws Exception {
        resetStatics();
        server = new MpayLoginServer();
        account = server.addAccount("bob@mail.com", "secret");
        server.userCenter.setPayType(GAME, payType);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        IntentData.CommonData data = new IntentData.CommonData(GAME, "netease", server.getUrl());
        MpayLoginTestSupport.login(game, data, "bob@mail.com", "secret");
        MpayLoginTestSupport.sessionLogin(game, data, account.uid);
    }

    MpayConfig config() {
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        return config;
    }

    CheckstandIntentParams params(MpayPayHandler.Order order, String designated, boolean strict) {
        return params(order, designated, strict, false);
    }

    CheckstandIntentParams params(MpayPayHandler.Order order, String designated, boolean strict, boolean hasResultPage) {
        return new CheckstandIntentParams(new IntentData.CommonData(GAME, "netease", server.getUrl()), account.uid,
                "server1", order.sessionToken, order.id, designated, strict, hasResultPage);
    }

    /** The game's pay call; the host intent it starts. */
    Intent startPay(CheckstandIntentParams params) {
        PayApi.startPay(game, GAME, config(), params, 7);
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    /** The game's pay of the order: its checkstand, where the user chooses the channel and presses pay. */
    MpayPayActivity checkstand(MpayPayHandler.Order order, String channelId) throws Exception {
        final MpayPayActivity checkstand = host(startPay(params(order, null, false)));
        idleUntil(() -> checkstand.findViewById(R.id.netease_mpay__pay) != null);
        RecyclerView channels = checkstand.findViewById(R.id.netease_mpay__main_channel_list);
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 1000);
        channels.findViewHolderForAdapterPosition(order.channels.indexOf(channelId)).itemView.performClick();
        SystemClock.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        checkstand.findViewById(R.id.netease_mpay__pay).performClick();
        return checkstand;
    }

    /** The channel page the checkstand's dispatch starts for the channel chosen. */
    MpayPayActivity open(ActivityLauncher.ActivityTarget target, MpayPayHandler.Order order, String channelId) throws Exception {
        return open(target, order, channelId, request -> { });
    }

    /** The same, with what happens once the checkstand has asked for the channel page (its request) and before the page runs. */
    MpayPayActivity open(ActivityLauncher.ActivityTarget target, MpayPayHandler.Order order, String channelId,
            Consumer<Intent> dispatched) throws Exception {
        final MpayPayActivity checkstand = checkstand(order, channelId);
        idleUntil(() -> shadowOf(checkstand).peekNextStartedActivityForResult() != null);
        dispatched.accept(shadowOf(checkstand).peekNextStartedActivityForResult().intent);
        return new ChannelRun(checkstand, target).page;
    }

    /** A page's result handed to the page that started it, under the started intent's own request code. */
    static void handBack(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * The pay request a checkstand started (request 2): its result page runs the channel page;
     * {@link #handBack()} hands the channel page's answer back up.
     */
    static class ChannelRun {
        final MpayPayActivity checkstand;
        final ShadowActivity.IntentForResult request;
        final MpayPayActivity resultPage;
        final ShadowActivity.IntentForResult started;
        final MpayPayActivity page;

        ChannelRun(MpayPayActivity checkstand, ActivityLauncher.ActivityTarget target) throws Exception {
            this.checkstand = checkstand;
            idleUntil(() -> shadowOf(checkstand).peekNextStartedActivityForResult() != null);
            request = shadowOf(checkstand).getNextStartedActivityForResult();
            assertEquals(2, request.requestCode);
            // The result page covers the checkstand (its order's polling pauses), as on a device.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(checkstand);
            resultPage = host(request.intent);
            started = shadowOf(resultPage).getNextStartedActivityForResult();
            assertEquals(target, IntentData.getActivityTarget(started.intent));
            page = host(started.intent);
        }

        /** Waits for the channel page to end, then hands its answer to the result page and on to the checkstand. */
        ChannelResultData handBack() throws Exception {
            idleUntil(page::isFinishing);
            MpayPayTestSupport.handBack(resultPage, started, page);
            MpayPayTestSupport.handBack(checkstand, request, resultPage);
            return resultOf(page);
        }
    }

    static MpayPayActivity host(Intent intent) {
        return Robolectric.buildActivity(MpayPayActivity.class, intent).setup().get();
    }

    static ChannelResultData resultOf(MpayPayActivity host) {
        return (ChannelResultData) IntentResult.fromBundle(shadowOf(host).getResultCode(), shadowOf(host).getResultIntent().getExtras());
    }

    static void assertResult(MpayPayActivity host, int code, PaymentResult payment) {
        ChannelResultData result = resultOf(host);
        assertEquals(ChannelResultData.Destination.ORDER_RESULT, result.destination);
        assertEquals(code, result.resultCode);
        assertEquals(payment, result.paymentResult);
    }

    static void resetStatics() throws Exception {
        Field instance = PayContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkContext.getInstance().logout();
        Field loading = com.netease.mpay.widget.LoadingHelper.class.getDeclaredField("dialog");
        loading.setAccessible(true);
        loading.set(null, null);
        PayEngine.setInDepositStatus(false);
        PayEngine.setCanStartPolling(false);
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on until the condition holds. */
    static void advanceUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
