package com.netease.ntunisdk.paylib.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an H5 payment needs: the cashier page's url, how long its load may take (ms), whether it is only preloaded,
 * whether a failed load is reported, and the extra params (order and game fields, custom url params).
 */
public class H5PayParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String KEY_URL = "url";
    public static final String KEY_LOAD_TIMEOUT = "load_timeout";
    public static final String KEY_PRELOAD = "is_preload";
    public static final String KEY_DO_LOAD_FAIL_CB = "do_load_fail_cb";

    private final String url;
    private final long loadTimeout;
    private final boolean preload;
    private final boolean doLoadFailCb;
    private final HashMap<String, String> extraParams;

    private H5PayParams(Builder builder) {
        url = builder.url;
        loadTimeout = builder.loadTimeout;
        preload = builder.preload;
        doLoadFailCb = builder.doLoadFailCb;
        extraParams = new LinkedHashMap<>(builder.extraParams);
    }

    /**
     * The params as one map: the extra params, then url, load_timeout, is_preload and do_load_fail_cb.
     */
    public Map<String, Object> toRequestParams() {
        Map<String, Object> params = new HashMap<>(extraParams);
        params.put(KEY_URL, url);
        params.put(KEY_LOAD_TIMEOUT, loadTimeout);
        params.put(KEY_PRELOAD, preload);
        params.put(KEY_DO_LOAD_FAIL_CB, doLoadFailCb);
        return params;
    }

    public static class Builder {
        private final String url;
        private long loadTimeout = 5000L;
        private boolean preload;
        private boolean doLoadFailCb;
        private final Map<String, String> extraParams = new LinkedHashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder setLoadTimeout(long loadTimeout) {
            this.loadTimeout = loadTimeout;
            return this;
        }

        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder setDoLoadFailCb(boolean doLoadFailCb) {
            this.doLoadFailCb = doLoadFailCb;
            return this;
        }

        public Builder addExtraParam(String key, String value) {
            extraParams.put(key, value);
            return this;
        }

        public H5PayParams build() {
            return new H5PayParams(this);
        }
    }
}
