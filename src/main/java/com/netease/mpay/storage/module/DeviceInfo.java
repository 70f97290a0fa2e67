package com.netease.mpay.storage.module;

/**
 * This device's id, as the login server knows it.
 */
public class DeviceInfo {
    public String devId;
    /** The device's secret key, made with its id. */
    public String key;
}
