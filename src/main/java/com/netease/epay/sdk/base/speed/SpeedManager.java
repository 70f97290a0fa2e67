package com.netease.epay.sdk.base.speed;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

/**
 * Page speed: the time a page took to show, reported to the collector once the host package is
 * known.
 */
public class SpeedManager {
    private static final SpeedManager instance = new SpeedManager();
    private String packageName;

    public static SpeedManager getInstance() {
        return instance;
    }

    public void initSpeedManagerConfig(String packageName) {
        this.packageName = packageName;
    }

    private final org.json.JSONObject h5cPerformance = new org.json.JSONObject();

    /**
     * The H5C page's load times, as recorded so far.
     */
    public org.json.JSONObject getH5cPerformanceInfo() {
        return h5cPerformance;
    }

    void record(String page, long costMs) {
        if (packageName == null) {
            return;
        }
        SWBuilder builder = new SWBuilder();
        builder.action("pageSpeed").extra("page", page).extra("cost", String.valueOf(costMs)).extra("package", packageName);
        PacManHelper.eat(builder.build());
    }
}
