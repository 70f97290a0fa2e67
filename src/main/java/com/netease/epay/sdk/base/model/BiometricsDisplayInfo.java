package com.netease.epay.sdk.base.model;

public class BiometricsDisplayInfo {
    public boolean defaultStatus;
}
