/*
 * Holds one process-wide instance that maps each PaymentType to a strategy. init first releases
 * the existing strategies and then registers an H5PayStrategy, so calling init again swaps in a
 * new config. pay looks up the strategy under the lock but runs it outside the lock, so a long
 * payment does not block init or release. Until init runs, or after release, the map is empty and
 * pay reports NOT_INIT.
 */
package com.netease.ntunisdk.paylib;

import android.content.Context;

import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.strategy.H5PayStrategy;
import com.netease.ntunisdk.paylib.strategy.PaymentStrategyWrapper;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The payment entry: init builds a strategy per PaymentType from the config, pay hands a request to the strategy of
 * its type, release frees them.
 */
public class UniPaymentSDK {
    private static final String TAG = "UniPaymentSDK";
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * half-built instance.
     */
    private static volatile UniPaymentSDK sInstance;

    /**
     * Every access to the map is guarded by this instance's monitor.
     */
    private final Map<PaymentType, PaymentStrategyWrapper<?>> strategies = new EnumMap<>(PaymentType.class);

    private UniPaymentSDK() {
    }

    public static UniPaymentSDK getInstance() {
        if (sInstance == null) {
            synchronized (UniPaymentSDK.class) {
                if (sInstance == null) {
                    sInstance = new UniPaymentSDK();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(PaymentConfig config) {
        // Releasing first keeps a re-init from leaving the old strategies unreleased.
        release();
        strategies.put(PaymentType.H5, new H5PayStrategy(config));
        LogHelper.d(TAG, "init");
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> void pay(Context context, PaymentRequest<T> request, PaymentCallback callback) {
        PaymentStrategyWrapper<T> strategy;
        synchronized (this) {
            // A null request gives a null strategy. The cast is unchecked: it assumes each
            // PaymentType's strategy accepts that type's params.
            strategy = request == null ? null : (PaymentStrategyWrapper<T>) strategies.get(request.getPaymentType());
        }
        if (strategy == null) {
            if (callback != null) {
                // An empty map means init never ran; otherwise the type has no strategy, as with a
                // null type. With a null callback the failure goes unreported.
                callback.onFailure(strategies.isEmpty()
                        ? new ErrorResult(ErrorCode.NOT_INIT, null)
                        : new ErrorResult(ErrorCode.UNSUPPORTED_PAYMENT_TYPE, null));
            }
            return;
        }
        // The strategy runs outside the lock.
        strategy.pay(context, request, callback);
    }

    public synchronized void release() {
        for (PaymentStrategyWrapper<?> strategy : strategies.values()) {
            strategy.release();
        }
        strategies.clear();
    }
}
