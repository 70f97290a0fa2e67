package com.netease.epay.sdk.base.model;

public class BiometricsDisplayInfo {
    /**
     * "open" or "close": whether fingerprint pay is opened with this pay.
     */
    public String defaultStatus;
    public String displayDesc;
}
