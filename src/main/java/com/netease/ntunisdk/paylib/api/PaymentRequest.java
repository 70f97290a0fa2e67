package com.netease.ntunisdk.paylib.api;

import java.io.Serializable;

/**
 * One payment request: its type (which strategy runs it) and that type's parameters. Serializable, so the H5
 * cashier activity gets it in its Intent.
 */
public class PaymentRequest<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final PaymentType paymentType;
    private final T params;

    public PaymentRequest(PaymentType paymentType, T params) {
        this.paymentType = paymentType;
        this.params = params;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public T getParams() {
        return params;
    }
}
