/*
 * Display settings for the SDK, read through the is- getters: its own pay result page, failure
 * toasts and a full-screen pay page.
 */
package com.netease.epay.sdk.base.core;

public class AppConfig {
    /**
     * Whether the SDK shows its own pay result page.
     */
    public boolean showPayResult;

    /**
     * Failure toasts start on; only the field turns them off, as the Builder sets showPayResult
     * alone.
     */
    public boolean showFailToast = true;
    public boolean showPayFullScreen;

    public boolean isShowFailToast() {
        return showFailToast;
    }

    public boolean isShowPayResult() {
        return showPayResult;
    }

    public boolean isShowPayFullScreen() {
        return showPayFullScreen;
    }

    public static class Builder {
        private final AppConfig config = new AppConfig();

        public Builder showPayResult(boolean show) {
            config.showPayResult = show;
            return this;
        }

        public AppConfig build() {
            return config;
        }
    }
}
