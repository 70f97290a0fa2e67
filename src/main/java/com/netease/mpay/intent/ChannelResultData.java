/*
 * Carries a pay page's outcome back to its starter. The constructor fixes the destination, code,
 * payment result and message. Callers then set the mutable channel, product name, amount, channel
 * id, guest flag and session token. writeToBundle and the Intent constructor move all of these
 * through result extras, and IntentResult.fromBundle builds this type when the activity result
 * code is CODE_CHANNEL.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;

/**
 * How a pay page ended, and where the flow goes next: back to the game, to the order result, on
 * with the payment, or on with the deposit. The code is 0 success, 1 error, 3 logout, 4 cancel.
 */
public class ChannelResultData extends IntentResult {
    public enum Destination {
        GAME,
        ORDER_RESULT,
        CONTINUE_PAY,
        CONTINUE_DEPOSIT
    }

    /**
     * Enums travel as ordinals, so reordering Destination or PaymentResult changes what a stored
     * index reads back as.
     */
    private static final String KEY_DESTINATION = "mpay__channel_result_destination";
    private static final String KEY_CODE = "mpay__channel_result_code";
    private static final String KEY_PAYMENT_RESULT = "mpay__channel_result_payment_result";
    private static final String KEY_MESSAGE = "mpay__channel_result_message";
    private static final String KEY_CHANNEL = "mpay__channel_result_channel";
    private static final String KEY_PRODUCT_NAME = "mpay__channel_result_product_name";
    private static final String KEY_AMOUNT = "mpay__channel_result_amount";
    private static final String KEY_CHANNEL_ID = "mpay__channel_result_channel_id";
    private static final String KEY_PAY_VIA_GUEST = "mpay__channel_result_pay_via_guest";
    private static final String KEY_SESSION_TOKEN = "mpay__channel_result_session_token";

    public final Destination destination;
    public final int resultCode;
    public final PaymentResult paymentResult;
    public final String message;
    /** A channel page that failed: the checkstand drops its channel. */
    public final boolean failed;
    public OrderInit.PayChannel channel;
    public String productName;
    public String amount;
    public String channelId;
    public boolean payViaGuest;
    public String sessionToken;

    public ChannelResultData(Destination destination, int resultCode, PaymentResult paymentResult, String message) {
        super(CODE_CHANNEL);
        this.destination = destination;
        this.resultCode = resultCode;
        this.paymentResult = paymentResult;
        this.message = message;
        // This flag is derived only from the code: code 1 gives true, while a cancel (4) or logout
        // (3) gives false, so those do not count as a failed channel.
        this.failed = resultCode == 1;
    }

    ChannelResultData(Intent intent) {
        // Missing extras fall back to destination index 0 (GAME) and code 1, so an intent without
        // them reads as a failure that returns to the game. The payment result stays null unless
        // its extra exists.
        this(Destination.values()[intent.getIntExtra(KEY_DESTINATION, 0)], intent.getIntExtra(KEY_CODE, 1),
                intent.hasExtra(KEY_PAYMENT_RESULT) ? PaymentResult.values()[intent.getIntExtra(KEY_PAYMENT_RESULT, 0)] : null,
                intent.getStringExtra(KEY_MESSAGE));
        channel = OrderInit.PayChannel.fromJson(intent.getStringExtra(KEY_CHANNEL));
        productName = intent.getStringExtra(KEY_PRODUCT_NAME);
        amount = intent.getStringExtra(KEY_AMOUNT);
        channelId = intent.getStringExtra(KEY_CHANNEL_ID);
        payViaGuest = intent.getBooleanExtra(KEY_PAY_VIA_GUEST, false);
        sessionToken = intent.getStringExtra(KEY_SESSION_TOKEN);
    }

    /**
     * The result already says where the flow goes (not to the order's result).
     */
    public boolean isHandled() {
        // This is true for GAME, CONTINUE_PAY and CONTINUE_DEPOSIT; only ORDER_RESULT gives false.
        return destination != Destination.ORDER_RESULT;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }

    @Override
    void writeToBundle(Bundle bundle) {
        bundle.putInt(KEY_DESTINATION, destination.ordinal());
        bundle.putInt(KEY_CODE, resultCode);
        // The payment result is skipped when null, so the reading constructor's hasExtra check
        // restores null rather than ordinal 0.
        if (paymentResult != null) {
            bundle.putInt(KEY_PAYMENT_RESULT, paymentResult.ordinal());
        }
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_CHANNEL, channel == null ? null : channel.toJson());
        bundle.putString(KEY_PRODUCT_NAME, productName);
        bundle.putString(KEY_AMOUNT, amount);
        bundle.putString(KEY_CHANNEL_ID, channelId);
        bundle.putBoolean(KEY_PAY_VIA_GUEST, payViaGuest);
        bundle.putString(KEY_SESSION_TOKEN, sessionToken);
    }
}
