/*
 * Base of the per-type strategies: a subclass gets the config at construction and implements pay,
 * getVersion and release; T is the Serializable payload type of the PaymentRequest it accepts.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;

import java.io.Serializable;

/**
 * How one PaymentType is paid: UniPaymentSDK hands each request of that type to its strategy.
 */
public abstract class PaymentStrategyWrapper<T extends Serializable> {
    private final PaymentConfig config;

    protected PaymentStrategyWrapper(PaymentConfig config) {
        this.config = config;
    }

    protected boolean isDebug() {
        // A null config counts as not debug.
        return config != null && config.isDebug();
    }

    public abstract void pay(Context context, PaymentRequest<T> request, PaymentCallback callback);

    public abstract String getVersion();

    public abstract void release();
}
