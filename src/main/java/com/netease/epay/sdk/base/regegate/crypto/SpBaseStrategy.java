package com.netease.epay.sdk.base.regegate.crypto;

/**
 * A relegation strategy of the native crypto, remembered in the SDK's preferences under its key.
 */
public abstract class SpBaseStrategy {
    protected abstract String getSpKey();
}
