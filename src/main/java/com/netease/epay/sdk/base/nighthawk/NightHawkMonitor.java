/*
 * Turns a NightHawkParams report into a collector event with the action "nightHawk" and hands it
 * to PacManHelper.
 */
package com.netease.epay.sdk.base.nighthawk;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.Map;

/**
 * Sends health reports to the collector.
 */
public class NightHawkMonitor {
    private static final NightHawkMonitor instance = new NightHawkMonitor();

    public static NightHawkMonitor getInst() {
        return instance;
    }

    public void report(NightHawkParams params, Map<String, String> extra) {
        SWBuilder builder = new SWBuilder();
        builder.action("nightHawk");
        // The report's fields go in first and the extra entries after them. A key present in both
        // is passed to the builder twice, with extra's value last.
        for (Map.Entry<String, String> e : params.fields.entrySet()) {
            builder.extra(e.getKey(), e.getValue());
        }
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                builder.extra(e.getKey(), e.getValue());
            }
        }
        PacManHelper.eat(builder.build());
    }
}
