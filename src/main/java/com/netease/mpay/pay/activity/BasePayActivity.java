/*
 * Base of the checkstands that keep their channel choice in fragments (checkstand 2 and 3). It
 * loads the order with PayInitTask, hands it to the subclass to show, pays through the channel the
 * subclass picks (startPay of PayBaseActivity, with a callback bound to that channel) and sends the
 * outcome back to the caller as PayCheckStand does.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayInitTask;
import com.netease.mpay.task.pay.PayTask;
import com.netease.mpay.widget.ViewUtils;

public abstract class BasePayActivity extends PayBaseActivity {
    /** Null until the order has loaded. */
    protected OrderInit orderInit;
    protected PayIntentBase intentParams;
    /** The paying account (the one PayBaseActivity found for the intent). */
    protected AccountInfo userInfo;
    protected final StateController stateController = new StateController();
    /** Checkstand 3 in its new form (UserConfig.payUiMode 3), not its fallback. */
    protected boolean isNewCheckstand;

    public enum ViewState {
        STATE_LOADING, STATE_SELECTOR, STATE_COMPLETE
    }

    /** The stage the checkstand is in. */
    public static class StateController {
        private ViewState state = ViewState.STATE_LOADING;

        public void setState(ViewState state) {
            this.state = state;
        }
    }

    public BasePayActivity(FragmentActivity activity) {
        super(activity);
    }

    /** The order's channels changed (a reload, or a channel dropped after it failed). */
    protected abstract void onChannelChanged();

    /** Paying through the channel could not start: its message was shown. */
    protected abstract void onChannelError(String channelId);

    /** Shows the checkstand for the loaded order (forceUpdate: build its views anew). */
    protected abstract void refreshCheckstand(boolean forceUpdate);

    protected abstract OrderInit.PayChannel getSelectedChannel();

    /** The order has loaded: the subclass builds its own channel list from it. */
    protected void loadChannels() {
    }

    /** Readies a request for the server; false: it is not sent. */
    protected boolean prepareRequest(OrderInit.Request request) {
        return true;
    }

    /** Both checkstands are opened with the order's CheckstandIntentParams. */
    @Override
    protected CheckstandIntentParams parseIntent(Intent intent) {
        return new CheckstandIntentParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentParams = (PayIntentBase) intentData;
        userInfo = channelInfo;
        isNewCheckstand = com.netease.mpay.server.ServerHelper.PayTypeChecker.isPayUi3Mode(PayContext.getInstance().getPayState().payUiMode);
        loadOrderInit(true);
    }

    /**
     * initialLoad builds the checkstand; a reload (after a deposit) only hands on the channels.
     */
    void loadOrderInit(final boolean initialLoad) {
        new PayInitTask(activity,
                ((CheckstandIntentParams) intentParams).getGameId(),
                ((CheckstandIntentParams) intentParams).getServerId(),
                channelInfo.uid,
                ((CheckstandIntentParams) intentParams).sessionToken,
                ViewUtils.isTablet(activity),
                new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        orderInit = (OrderInit) result;
                        PayContext.getInstance().cacheAlipayAppId(orderInit.alipayAppId);
                        loadChannels();
                        if (initialLoad) {
                            PayContext.getInstance().cacheOrderInit(orderInit, startPayEngine());
                            refreshCheckstand(true);
                        } else {
                            onChannelChanged();
                        }
                    }

                    @Override
                    public void onError(TaskErrorCode errorCode, final String message) {
                        showError(errorCode, message, new PayActionListener() {
                            @Override
                            public void onError() {
                                completePay(1, PaymentResult.ORDER_ERROR, message, null);
                            }

                            @Override
                            public void onRetry() {
                                loadOrderInit(initialLoad);
                            }

                            @Override
                            public void onCancel() {
                                completePay(4, PaymentResult.USER_CANCEL, message, null);
                            }

                            @Override
                            public void onLogout() {
                                completePay(3, PaymentResult.USER_LOGOUT, message, null);
                            }
                        });
                    }
                }, false).execute();
    }

    protected String formatAmount(String amount) {
        return ResourceUtils.getString(activity, R.string.netease_mpay__price_unit_rmb) + amount;
    }

    /** Hides the loading view the order load showed. */
    protected void resetViews() {
        com.netease.mpay.widget.LoadingHelper.hide();
    }

    /**
     * Pays the order through the channel (muteDepositPage: never open the deposit page first),
     * after the subclass has readied the request's channel key.
     */
    protected void startPay(OrderInit.PayChannel channel, boolean muteDepositPage) {
        OrderInit.Request request = new OrderInit.Request();
        request.channelKey = channel.id;
        if (!prepareRequest(request)) {
            return;
        }
        OrderInit.PayChannel mapped = orderInit.findChannel(request.channelKey);
        channel = mapped == null ? channel : mapped;
        startPay(((CheckstandIntentParams) intentParams).orderId, orderInit.productName, channel, muteDepositPage, createPayCallback(channel));
    }

    /**
     * The outcome of paying through the channel: a message keeps the checkstand; a failed channel
     * is dropped from the order; a result ends the checkstand.
     */
    protected ChannelResultCallback createPayCallback(final OrderInit.PayChannel payChannel) {
        return new ChannelResultCallback() {
            @Override
            public void onError(String message) {
                toast(message);
                onChannelError(payChannel.id);
            }

            @Override
            public void onChannelResult(String message, OrderInit.PayChannel channel) {
                onPayFailure(message, channel);
            }

            @Override
            public void onResult(int resultCode, PaymentResult paymentResult, String message) {
                completePay(resultCode, paymentResult, message, payChannel);
            }
        };
    }

    private void onPayFailure(String message, OrderInit.PayChannel channel) {
        toast(message);
        if (channel != null && orderInit != null) {
            orderInit.removeChannel(channel.id);
        }
        // The subclass's list is built from the order's channels, as after a reload.
        loadChannels();
        onChannelChanged();
    }

    void completePay(int resultCode, PaymentResult paymentResult, String message, OrderInit.PayChannel payChannel) {
        stateController.setState(ViewState.STATE_COMPLETE);
        finishWithResult(new PayRequestBuilder(intentParams)
                .setSessionToken(((CheckstandIntentParams) intentParams).sessionToken)
                .withResult(resultCode, paymentResult, message)
                .build(orderInit == null ? null : orderInit.productName,
                        payChannel == null ? null : payChannel.getAmount(),
                        payChannel == null ? "" : payChannel.id, false));
    }

    /**
     * A channel page's result (request 2): a failed channel is dropped, any other result goes to
     * the game. After the deposit page (request 1) the order is loaded again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IntentResult intentResult) {
        if (!(intentResult instanceof ChannelResultData)) {
            return;
        }
        ChannelResultData result = (ChannelResultData) intentResult;
        if (2 == requestCode && result.failed) {
            onPayFailure(result.message, result.channel);
        } else if (1 == requestCode) {
            loadOrderInit(false);
        } else {
            payController.navigate(ChannelResultData.Destination.GAME, result.resultCode, result.paymentResult, result.message);
        }
    }

    /**
     * Back and close ask, as PayCheckStand does, whether to leave the pay; leaving answers the
     * game with a cancel.
     */
    private void confirmExit() {
        new PayTask(activity, null, null, channelInfo, new PayTask.Callback() {
            @Override
            public void onExit() {
                payController.navigate(ChannelResultData.Destination.GAME);
            }

            @Override
            public void onDismiss() {
            }
        }).execute();
    }

    @Override
    void onBackAction() {
        confirmExit();
    }

    @Override
    void onCloseAction() {
        confirmExit();
    }
}
