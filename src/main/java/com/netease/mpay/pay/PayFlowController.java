package com.netease.mpay.pay;

import android.app.Activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayIntent;

/**
 * Ends a pay page with where the flow goes next (a ChannelResultData for the page that started
 * it): succeed and fail report a payment, navigate/returnTo leave without paying (cancel), exitTo
 * leaves because the login ended (logout).
 */
public class PayFlowController {
    private final Activity activity;
    private final IntentData intentData;

    public PayFlowController(Activity activity, IntentData intentData) {
        this.activity = activity;
        this.intentData = intentData;
    }

    public void succeed(ChannelResultData.Destination destination) {
        navigate(destination, 0, PaymentResult.SUCCESS, null);
    }

    public void fail(ChannelResultData.Destination destination, String message) {
        navigate(destination, 1, PaymentResult.PAY_CHANNEL_ERROR, message);
    }

    public void navigate(ChannelResultData.Destination destination) {
        navigate(destination, 4, PaymentResult.USER_CANCEL, null);
    }

    public void navigate(ChannelResultData.Destination destination, String message) {
        navigate(destination, 1, PaymentResult.PAY_CHANNEL_ERROR, message);
    }

    public void returnTo(ChannelResultData.Destination destination) {
        navigate(destination);
    }

    public void returnTo(ChannelResultData.Destination destination, int resultCode, PaymentResult paymentResult, String message) {
        navigate(destination, resultCode, paymentResult, message);
    }

    public void exitTo(ChannelResultData.Destination destination, String message) {
        navigate(destination, 3, PaymentResult.USER_LOGOUT, message);
    }

    /**
     * The channel did not tell how the payment ended (code 2): the order result finds it out.
     */
    public void reportUnknown(ChannelResultData.Destination destination) {
        reportUnknown(destination, null);
    }

    public void reportUnknown(ChannelResultData.Destination destination, String message) {
        navigate(destination, 2, null, message);
    }

    public void navigate(ChannelResultData.Destination destination, int resultCode, PaymentResult paymentResult, String message) {
        ChannelResultData result = new ChannelResultData(destination, resultCode, paymentResult, message);
        // A channel page's result names its channel: a checkstand drops a failed one.
        result.channel = intentData instanceof PayIntent ? ((PayIntent) intentData).channel : null;
        result.sendTo(activity);
    }
}
