package com.netease.ntunisdk.base;

/**
 * Stand-in for the UniSDK core (the game's SDK host, not rebuilt): how a channel reports the end of its init.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
