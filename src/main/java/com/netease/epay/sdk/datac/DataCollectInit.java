/*
 * Holds the data collection settings handed to DATrackUtil.init; the constructor fixes every field
 * except debug, which can be set later in a chained call.
 */
package com.netease.epay.sdk.datac;

/**
 * The settings of the data point collection.
 */
public class DataCollectInit {
    public final boolean loghubEnable;
    public final String loghubUrl;
    public final String accessSecret;
    public final boolean batchEnable;
    public final int batchSize;
    public final Class<?> wrapper;
    /**
     * When true, DATrackUtil.trackSuggestActionOccur adds a "debug" extra to each point it sends.
     */
    public boolean debug;

    public DataCollectInit(boolean loghubEnable, String loghubUrl, String accessSecret, boolean batchEnable, int batchSize, Class<?> wrapper) {
        this.loghubEnable = loghubEnable;
        this.loghubUrl = loghubUrl;
        this.accessSecret = accessSecret;
        this.batchEnable = batchEnable;
        this.batchSize = batchSize;
        this.wrapper = wrapper;
    }

    public DataCollectInit debug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
