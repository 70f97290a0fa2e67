package com.netease.epay.sdk.tconfig;

/**
 * A page whose add-card run follows an AddCardConfig.
 */
public interface ICardConfigMade {
    AddCardConfig getConfig();
}
