package com.netease.mpay.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.pay.engine.PayEngine;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.yyslscn.stubs.MpayLoginServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * A logged-in account on the stand-in, stored as the game's current account, and the game's pay
 * call.
 */
final class MpayPayTestSupport {
    static final String GAME = "game1";

    final MpayLoginServer server;
    final MpayLoginServer.Account account;
    final Activity game;

    MpayPayTestSupport() throws Exception {
        resetStatics();
        server = new MpayLoginServer();
        account = server.addAccount("alice", "secret");
        account.token = "token-of-alice";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo stored = new AccountInfo();
        stored.uid = account.uid;
        stored.token = account.token;
        stored.userName = "alice";
        new AccountStorage(game, GAME).accountStore().save(stored, server.getUrl(), true);
    }

    MpayConfig config() {
        MpayConfig config = new MpayConfig();
        config.serverUrl = server.getUrl();
        return config;
    }

    CheckstandIntentParams params(com.netease.yyslscn.stubs.MpayPayHandler.Order order, String designated, boolean strict) {
        return new CheckstandIntentParams(new IntentData.CommonData(GAME, "netease", server.getUrl()), account.uid,
                "server1", order.sessionToken, order.id, designated, strict, false);
    }

    /** The game's pay call; the host intent it starts. */
    Intent startPay(CheckstandIntentParams params) {
        PayApi.startPay(game, GAME, config(), params, 7);
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    static void resetStatics() throws Exception {
        Field instance = PayContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
}
