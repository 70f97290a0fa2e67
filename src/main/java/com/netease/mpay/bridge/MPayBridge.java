package com.netease.mpay.bridge;

/**
 * The link to the program hosting the library. No host program registers here, so it supports
 * none of the host's features.
 */
public class MPayBridge {
    private static final MPayBridge INSTANCE = new MPayBridge();

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    public boolean supportsNcgPay() {
        return false;
    }

    /**
     * What a cloud-game host program runs for the library: a JSON command, answered through the
     * callback.
     */
    public interface Executor {
        void execute(String json, com.netease.mpay.plugin.Callback callback);
    }

    private Executor cloudExecutor;

    /**
     * A cloud-game host program hands in its executor: the library then pays through it.
     */
    public void setCloudExecutor(Executor executor) {
        cloudExecutor = executor;
    }

    public boolean isCloudMode() {
        return cloudExecutor != null;
    }

    public boolean isCloudPayReady() {
        return cloudExecutor != null;
    }

    public Executor getExecutor() {
        return cloudExecutor;
    }

    public boolean isWeixinPayRegistered() {
        return false;
    }

    /**
     * Pays through the host program; with no host, the call fails at once.
     */
    public void startPay(android.app.Activity activity, String payParams, BridgeCallback callback) {
        callback.onFailed(-1, "no host program to pay through", null);
    }
}
