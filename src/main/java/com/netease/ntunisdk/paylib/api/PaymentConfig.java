/*
 * Immutable settings made through Builder, holding only the debug flag, which is false unless
 * setDebug(true). UniPaymentSDK.init passes it to the H5 strategy.
 */
package com.netease.ntunisdk.paylib.api;

/**
 * Settings of UniPaymentSDK, shared by its strategies.
 */
public class PaymentConfig {
    private final boolean debug;

    private PaymentConfig(Builder builder) {
        this.debug = builder.debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public PaymentConfig build() {
            return new PaymentConfig(this);
        }
    }
}
