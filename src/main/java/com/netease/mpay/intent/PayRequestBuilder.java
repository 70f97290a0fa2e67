/*
 * Collects what a pay step passes on and ends in one of two ways. writeToBundle turns it into the
 * next page's intent, and build turns the stored result into a ChannelResultData for the game. The
 * base pay data supplies the common data and the result-page flag, and setTarget can add a
 * PayIntent whose fields are written instead. The setters return this so calls chain, and none is
 * needed before writing; unset strings go in as null.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;

/**
 * Builds what a pay step hands on: the intent of the channel (or result) page it starts, or the
 * result the checkstand ends with.
 */
public class PayRequestBuilder extends IntentData {
    static final String KEY_ORDER_ID = "mpay__pay_request_order_id";
    static final String KEY_CHANNEL_ID = "mpay__pay_request_channel_id";
    static final String KEY_CHANNEL_ORDER_NO = "mpay__pay_request_channel_order_no";
    static final String KEY_PACKAGE_NAME = "mpay__pay_request_package_name";
    static final String KEY_DIRECT_PAY = "mpay__pay_request_direct_pay";
    /**
     * The target is stored as its enum ordinal, so the order of ActivityTarget's constants must
     * match between writing and reading.
     */
    static final String KEY_TARGET = "mpay__pay_request_target";

    private final PayIntentBase base;
    public final boolean hasResultPage;
    private ActivityLauncher.ActivityTarget target;
    private PayIntent payIntent;
    private String orderId;
    private String channelId;
    private String channelOrderNo;
    private String packageName;
    private boolean directPay;
    private String sessionToken;
    private int resultCode;
    private PaymentResult paymentResult;
    private String message;

    public PayRequestBuilder(PayIntentBase base) {
        super(base.getCommonData());
        this.base = base;
        this.hasResultPage = base.hasResultPage;
    }

    public PayRequestBuilder setTarget(ActivityLauncher.ActivityTarget target, PayIntent payIntent) {
        this.target = target;
        this.payIntent = payIntent;
        return this;
    }

    public ActivityLauncher.ActivityTarget getTarget() {
        return target;
    }

    /**
     * The channel page a pay request goes on to (the result page starts it); null for none.
     */
    public static ActivityLauncher.ActivityTarget getTarget(Intent intent) {
        // A missing target reads as -1, which maps to null. Any other value indexes the enum, so a
        // stored 2 gives its third constant.
        int target = intent.getIntExtra(KEY_TARGET, -1);
        return target < 0 ? null : ActivityLauncher.ActivityTarget.values()[target];
    }

    public PayRequestBuilder setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayRequestBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * This overwrites any channel id set earlier by setChannelId.
     */
    public PayRequestBuilder setOrderInfo(String channelOrderNo, String packageName, String channelId, boolean directPay) {
        this.channelOrderNo = channelOrderNo;
        this.packageName = packageName;
        this.channelId = channelId;
        this.directPay = directPay;
        return this;
    }

    public PayRequestBuilder setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    /**
     * Stores what build copies into the result. Until this is called, the code is 0 and the result
     * and message are null.
     */
    public PayRequestBuilder withResult(int resultCode, PaymentResult paymentResult, String message) {
        this.resultCode = resultCode;
        this.paymentResult = paymentResult;
        this.message = message;
        return this;
    }

    /**
     * The checkstand's result for the game.
     */
    public ChannelResultData build(String productName, String amount, String channelId, boolean payViaGuest) {
        // sessionToken comes from setSessionToken, and the other four values are passed in. The
        // channel id argument is separate from the one the setters keep for the intent.
        ChannelResultData result = new ChannelResultData(ChannelResultData.Destination.GAME, resultCode, paymentResult, message);
        result.productName = productName;
        result.amount = amount;
        result.channelId = channelId;
        result.payViaGuest = payViaGuest;
        result.sessionToken = sessionToken;
        return result;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // PayIntent's writeToBundle calls its parent's, so base pay fields are written either way.
        // With a PayIntent, they come from that object rather than from base, along with its order
        // and channel keys.
        if (payIntent != null) {
            payIntent.writeToBundle(bundle);
        } else {
            base.writeToBundle(bundle);
        }
        bundle.putString(KEY_ORDER_ID, orderId);
        bundle.putString(KEY_CHANNEL_ID, channelId);
        bundle.putString(KEY_CHANNEL_ORDER_NO, channelOrderNo);
        bundle.putString(KEY_PACKAGE_NAME, packageName);
        bundle.putBoolean(KEY_DIRECT_PAY, directPay);
        // Without a target no key is written, and getTarget(Intent) reads that back as null.
        if (target != null) {
            bundle.putInt(KEY_TARGET, target.ordinal());
        }
    }
}
