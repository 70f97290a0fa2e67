/*
 * Receives the configs that ConfigQuery.sync fetched from the server.
 */
package com.netease.epay.sdk.base.qconfig;

public interface ISyncCallBack {
    void success(SdkDmConfigs cfg);
}
