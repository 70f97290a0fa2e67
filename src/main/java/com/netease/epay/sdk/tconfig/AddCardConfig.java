package com.netease.epay.sdk.tconfig;

/**
 * How an add-card page runs, by the business type that opened it (3 the usual add, 8 by card
 * number only).
 */
public class AddCardConfig {
    public final int type;

    private AddCardConfig(int type) {
        this.type = type;
    }

    public static AddCardConfig getAddCardConfigByType(int type) {
        return new AddCardConfig(type);
    }
}
