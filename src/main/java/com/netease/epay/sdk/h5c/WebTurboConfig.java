/*
 * Immutable set of four switches for H5C web acceleration: WebView preparation, resource
 * preloading, DNS prefetching and offline packages. A config can only be built through Builder,
 * whose setters chain. build copies the Builder's current values, so later setter calls do not
 * change a config that was already built.
 */
package com.netease.epay.sdk.h5c;

public class WebTurboConfig {
    public final boolean enableWebViewPrepare;
    public final boolean enableWebResourcePreload;
    public final boolean enableDnsPrefetch;
    public final boolean enableOfflinePkg;

    private WebTurboConfig(Builder builder) {
        enableWebViewPrepare = builder.enableWebViewPrepare;
        enableWebResourcePreload = builder.enableWebResourcePreload;
        enableDnsPrefetch = builder.enableDnsPrefetch;
        enableOfflinePkg = builder.enableOfflinePkg;
    }

    public static class Builder {
        /**
         * Every switch defaults to false, so build() on a fresh Builder turns all four off.
         */
        private boolean enableWebViewPrepare;
        private boolean enableWebResourcePreload;
        private boolean enableDnsPrefetch;
        private boolean enableOfflinePkg;

        public Builder enableWebViewPrepare(boolean enable) {
            enableWebViewPrepare = enable;
            return this;
        }

        public Builder enableWebResourcePreload(boolean enable) {
            enableWebResourcePreload = enable;
            return this;
        }

        public Builder enableDnsPrefetch(boolean enable) {
            enableDnsPrefetch = enable;
            return this;
        }

        public Builder enableOfflinePkg(boolean enable) {
            enableOfflinePkg = enable;
            return this;
        }

        public WebTurboConfig build() {
            return new WebTurboConfig(this);
        }
    }
}
