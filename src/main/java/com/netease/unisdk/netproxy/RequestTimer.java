package com.netease.unisdk.netproxy;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives up on one proxied request after timeout milliseconds: its entries leave NetProxyManager and the callback
 * gets code 3. stop() (the response came) cancels it.
 */
public class RequestTimer {
    public static final int CODE_TIMEOUT = 3;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final String rpcId;
    private final int timeout;
    private final NetProxyCallback callback;
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            L.d("request " + rpcId + " timed out");
            NetProxyManager.getInstance().removeCallback(rpcId);
            callback.onResult(CODE_TIMEOUT, null, null);
        }
    };

    public RequestTimer(String rpcId, int timeout, NetProxyCallback callback) {
        this.rpcId = rpcId;
        this.timeout = timeout;
        this.callback = callback;
    }

    public void start() {
        HANDLER.postDelayed(fire, timeout);
    }

    public void stop() {
        HANDLER.removeCallbacks(fire);
    }
}
