/*
 * Describes one collected event and builds it: the Builder writes the event's own fields as each
 * setter is called, then build() copies the builder's context fields (location, channels,
 * versions, device, network, order PID) into it and lets an optional interceptor change it before
 * returning it. Each builder owns a single Watch, so every build() call returns that same object.
 */
package com.netease.epay.sdk.datac.soldier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One collected event ("watch"): what happened (action, error code and text, url), the context it
 * happened in (app, device, session, order) and free extras.
 */
public class Watch {
    /**
     * Set when the Watch is created, which is when its Builder is made, not when build() runs.
     */
    public final long time = System.currentTimeMillis();
    public String action;
    public String errorCode;
    public String errorDes;
    public String actionURL;
    public String sessionId;
    public String orderID;
    public String orderPID;
    public String timeStamp;
    public String userName;
    public String longitude;
    public String latitude;
    public String appChannel;
    public String sdkChannel;
    public String hostAppVer;
    public String hostAppId;
    public String deviceModel;
    public String sdkVer;
    public String netWorkType;
    /**
     * Insertion-ordered, so extras keep the order they were added in; a repeated key overwrites
     * its value in place.
     */
    public final Map<String, String> extras = new LinkedHashMap<>();

    /**
     * Sees an event before it is collected, with the builder's intercept params.
     */
    public interface Interceptor {
        void intercept(Watch watch, Map<String, Object> params);
    }

    public static class Builder {
        /**
         * These context fields have no setters; only a subclass or a class of this package can
         * fill them before build() copies them, and unset ones are copied as null.
         */
        protected String longitude;
        protected String latitude;
        protected String appChannel;
        protected String sdkChannel;
        protected String hostAppVer;
        protected String hostAppId;
        protected String deviceModel;
        protected String sdkVer;
        protected String netWorkType;
        protected String orderPID;
        protected Interceptor interceptor;
        protected Map<String, Object> interceptParams;
        private final Watch watch = new Watch();

        public Builder action(String action) {
            watch.action = action;
            return this;
        }

        public Builder errorCode(String errorCode) {
            watch.errorCode = errorCode;
            return this;
        }

        public Builder errorDes(String errorDes) {
            watch.errorDes = errorDes;
            return this;
        }

        public Builder actionURL(String actionURL) {
            watch.actionURL = actionURL;
            return this;
        }

        public Builder sessionId(String sessionId) {
            watch.sessionId = sessionId;
            return this;
        }

        public Builder orderID(String orderID) {
            watch.orderID = orderID;
            return this;
        }

        public Builder timeStamp(String timeStamp) {
            watch.timeStamp = timeStamp;
            return this;
        }

        public Builder userName(String userName) {
            watch.userName = userName;
            return this;
        }

        /**
         * Extras go straight into the event, so calling extra after build() still changes the
         * Watch that was returned.
         */
        public Builder extra(String key, String value) {
            watch.extras.put(key, value);
            return this;
        }

        public Watch build() {
            watch.longitude = longitude;
            watch.latitude = latitude;
            watch.appChannel = appChannel;
            watch.sdkChannel = sdkChannel;
            watch.hostAppVer = hostAppVer;
            watch.hostAppId = hostAppId;
            watch.deviceModel = deviceModel;
            watch.sdkVer = sdkVer;
            watch.netWorkType = netWorkType;
            watch.orderPID = orderPID;
            // The interceptor runs last, after the context fields are copied, so it can read or
            // overwrite them; without intercept params it gets an empty map.
            if (interceptor != null) {
                interceptor.intercept(watch, interceptParams == null ? new HashMap<String, Object>() : interceptParams);
            }
            return watch;
        }
    }
}
