/*
 * Base page for payment screens. Its onCreate loads the stored account for the order's game. It
 * then sends a chosen pay channel through availability and app-install checks, and on to either a
 * deposit-amount page or one of several server tasks and channel pages. Each start method builds a
 * task with the account token and a callback wrapper. Task failures go through handleTaskError,
 * which turns an error code into retry, cancel, logout, re-verification or a plain error on a
 * PayActionListener. The title bar's back and close buttons and the system back key all end in the
 * subclass's onBackAction or onCloseAction.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityUtils;
import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.BasePage;
import com.netease.mpay.ChannelUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.bridge.BridgeCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.intent.DepositAmountIntent;
import com.netease.mpay.intent.DepositIntentParams;
import com.netease.mpay.intent.IntentResult;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.intent.PayIntentBase;
import com.netease.mpay.intent.PayRequestBuilder;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayFlowController;
import com.netease.mpay.pay.engine.PayEngine;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.TiktokPayInfo;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.DepositTask;
import com.netease.mpay.task.PassVerifier;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayChannelOrderTask;
import com.netease.mpay.task.pay.PayCheckTask;
import com.netease.mpay.task.pay.PayEnvTask;
import com.netease.mpay.task.pay.PayMethodTask;
import com.netease.mpay.task.pay.PayPackageTask;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.SingleClickListener;

import org.json.JSONObject;

public abstract class PayBaseActivity extends BasePage {
    /**
     * Created in onCreate; startTiktokPay reports every one of its outcomes through this
     * controller.
     */
    protected PayFlowController payController;
    /**
     * Account found in onCreate by the intent's accountId, and every start method reads its token.
     * handleTaskError swaps in a new token after re-verification, and later tasks pick it up
     * because each task reads the token when it is built.
     */
    protected AccountInfo channelInfo;
    /**
     * Set only by setTitleBackVisible and false by default, so onBackPressed goes to onCloseAction
     * until a subclass shows the back button.
     */
    private boolean isBackMode;

    /**
     * Receives the final outcome of one payment attempt. startPay reports an unavailable channel,
     * a missing app or a missing channel page through onError, and a logout during the deposit
     * check through onResult with reason 3.
     */
    public interface PayCallback {
        /**
         *
         * @param reason 1-pay channel error 3-logout 4-cancel
         */
        void onResult(int reason, PaymentResult status, String payCode);

        void onError(String strErr);
    }

    /**
     * Adds onChannelResult to PayCallback; this is the callback type that dispatchChannelPay and
     * startChannelPay require.
     */
    public interface ChannelResultCallback extends PayCallback {
        void onChannelResult(String orderNo, OrderInit.PayChannel channelResult);
    }

    public PayBaseActivity(FragmentActivity activity) {
        super(activity);
        ActivityUtils.setup(activity);
    }

    abstract void onBackAction();

    abstract void onCloseAction();

    /**
     * Records the mode before wiring the button, so the system back key and the title back button
     * stay in step. With false the button is hidden and back presses go to onCloseAction.
     */
    protected void setTitleBackVisible(boolean value) {
        isBackMode = value;
        setViewClickable(activity.findViewById(R.id.netease_mpay__title_back), value, new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                onBackAction();
            }
        }.build());
    }

    protected void setTitleCloseVisible(boolean value) {
       setViewClickable(activity.findViewById(R.id.netease_mpay__title_close), value, new SingleClickListener() {
           @Override
           protected void onSingleClick(View v) {
               onCloseAction();
           }
       }.build());
    }

    /**
     * Always returns true and chooses the action from isBackMode: onBackAction while the back
     * button is shown, otherwise onCloseAction.
     */
    @Override
    public final boolean onBackPressed() {
        if(isBackMode) {
            onBackAction();
        } else {
            onCloseAction();
        }
        return true;
    }

    /**
     * A missing view is ignored, so layouts without these title buttons still work. Hiding only
     * sets GONE and leaves any earlier listener in place; a gone view receives no taps.
     */
    private void setViewClickable(View view, boolean valid, View.OnClickListener listener) {
        if(null == view) {
            return;
        }
        if(valid) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Runs PayEnvTask for the order with the current account token. PayCallback2 keeps this
     * activity, the callback and the order number, which RetryPayListener uses to call this method
     * again.
     */
    void startGamePay(String mpayOrderNo, PayCallback callback) {
        new PayEnvTask(activity, ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserId(), channelInfo.token, mpayOrderNo, new PayCallback2(this, callback, mpayOrderNo)).execute();
    }

    /**
     * Runs PayChannelOrderTask for payIntent's order with its channel applied. EpayCallback keeps
     * payIntent and payKey so RetryEpayListener can repeat the call with the same arguments.
     */
    void startEpayPay(final PayIntent payIntent, final String payKey, final PayCallback callback) {
        new PayChannelOrderTask(activity, ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserId(), channelInfo.token, payIntent.orderId, new EpayCallback(this, callback, payIntent, payKey))
                .applyChannel(payIntent.channel)
                .execute();
    }

    /**
     * Runs PayMethodTask with the channel id. ChannelPayCallback keeps the channel and the order
     * number, which RetryChannelListener reuses for a retry.
     */
    void startChannelPay(String mpayOrderNo, OrderInit.PayChannel channel, final ChannelResultCallback callback) {
        new PayMethodTask(activity, ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserId(), channelInfo.token, mpayOrderNo, channel.id, new ChannelPayCallback(this, callback, channel, mpayOrderNo)).execute();
    }

    /**
     * Runs PayCheckTask for payIntent's order. EcardPayCallback keeps the arguments that
     * RetryEcardListener needs to repeat this call.
     */
    void startEcardPay(final PayIntent payIntent, final String payKey,  final PayCallback callback) {
        new PayCheckTask(activity, ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserId(), channelInfo.token, payIntent.orderId,
                new EcardPayCallback(this, callback, payIntent, payKey)).execute();
    }

    /**
     * The request code is RESULT_FIRST_USER, which is 1, one below the code used by
     * launchPayRequest, so results from the deposit-amount page and from the pay request can be
     * told apart.
     */
    protected void startDeposit(DepositAmountIntent depositIntent) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityTarget.SelectDepositAmountActivity, depositIntent, null, Integer.valueOf(Activity.RESULT_FIRST_USER));
    }

    /**
     * Does nothing when the layout has no title text view.
     */
    protected void setTitle3(String title) {
        TextView titleTxtView = activity.findViewById(R.id.netease_mpay__title_text);
        if(null != titleTxtView) {
            titleTxtView.setText(title);
            titleTxtView.setTypeface(ResourceUtils.getTitleTypeface());
        }
    }

    /**
     * With hasResultPage the request opens PayResultActivity; otherwise PayContext chooses the
     * page type. The request code is RESULT_FIRST_USER + 1, which is 2.
     */
    protected void launchPayRequest(PayRequestBuilder builder) {
        ActivityLauncher.ActivityTarget target;
        if(builder.hasResultPage) {
            target = ActivityLauncher.ActivityTarget.PayResultActivity;
        } else {
            target = PayContext.getPayResultActivityType();
        }
        ActivityLauncher.launch(activity, target, builder, null, Integer.valueOf(Activity.RESULT_FIRST_USER + 1));
        // Paying has begun: the order's engine may ask for its result (not while depositing).
        PayEngine.setCanStartPolling(true);
    }

    /**
     * A checkstand's loaded order gets its result polling (PayContext.cancelPay asks it at once):
     * a result ends the pay for the game; its errors are handled as the tasks' are.
     */
    PayEngine startPayEngine() {
        PayEngine engine = new PayEngine(activity, (CheckstandIntentParams) intentData, new PayEngine.OrderResultCallback() {
            @Override
            protected void finish(int resultCode, PaymentResult paymentResult, String error) {
                payController.navigate(ChannelResultData.Destination.GAME, resultCode, paymentResult, error);
            }
        }, this::handleTaskError);
        engine.pollOrderResult(3000);
        return engine;
    }

    /**
     * Shorthand that always shows the retry dialog for ERR_RETRY.
     */
    protected void handleTaskError(TaskCallback.TaskErrorCode err, final String message, final PayActionListener listener) {
        handleTaskError(err, message, true, listener);
    }

    /**
     * Maps a task error code to exactly one listener call. ERR_RETRY asks the user, or retries at
     * once when showDlg is false; ERR_LOGOUT logs out; ERR_PASS_VERIFY runs PassVerifier first;
     * any other code goes to onError. With a null listener the error is dropped and no call is
     * made.
     */
    protected void handleTaskError(TaskCallback.TaskErrorCode err, final String message, boolean showDlg, final PayActionListener listener) {
        if(null == listener) {
            return;
        }
        if(TaskCallback.TaskErrorCode.ERR_RETRY == err) {
            if(showDlg) {
                getAlertDialog().show(message, ResourceUtils.getString(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRetry();
                    }
                }, ResourceUtils.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }, false);
            } else {
                listener.onRetry();
            }
        } else if(TaskCallback.TaskErrorCode.ERR_LOGOUT == err) {
            listener.onLogout();
        } else if(TaskCallback.TaskErrorCode.ERR_PASS_VERIFY == err) {
            // Re-verification uses the stored account name, uid and token. On success the new
            // device token replaces channelInfo.token before the retry, so the repeated task is
            // built with the new token.
            PassVerifier.verify(activity, ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserId(), channelInfo.userName, channelInfo.uid, channelInfo.token, new PassVerifier.VerifyCallback() {
                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onSuccess(String deviceToken) {
                    channelInfo.token = deviceToken;
                    listener.onRetry();
                }
            });
        }else {
            listener.onError();
        }
    }

    /**
     * Loads the account stored for the intent's game and accountId. Subclasses call this before
     * starting any task, because every start method reads channelInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountStorage storage = new AccountStorage(activity, ((PayIntentBase) intentData).getGameId());
        payController = new PayFlowController(activity, intentData);
        channelInfo = storage.accountStore().getAccount(((PayIntentBase) intentData).accountId);
    }

    /**
     * The channel id "epay" goes through PayEnvTask via startGamePay; every other id goes through
     * PayMethodTask with the channel.
     */
    protected void dispatchChannelPay(final String mpayOrderNo, final OrderInit.PayChannel channel, final ChannelResultCallback callback) {
        if("epay".equals(channel.id)) {
            startGamePay(mpayOrderNo, callback);
        } else {
            startChannelPay(mpayOrderNo, channel, callback);
        }
    }

    /**
     * The checks come first: an unavailable channel reports its own errorMessage, and a missing
     * app is reported by checkChannelInstalled, and both stop before any order work. The deposit
     * page is skipped when the intent has a result page, when the channel has no deposit support,
     * or when the caller mutes it.
     */
    protected void startPay(final String mpayOrderNo, final String channelOrderNo, final OrderInit.PayChannel channel, boolean muteDepositPage, final PayCallback callback) {
        if(!channel.isAvailable()) {
            // 渠道不可用，不再进行后续操作，直接走错误处理路径
            callback.onError(channel.errorMessage);
            return;
        } else {
            if(checkChannelInstalled(channel, callback)) {
                return;
            }
        }

        // 是否需要拉起充值页面
        if (((PayIntentBase) intentData).hasResultPage || !channel.supportsDeposit() || muteDepositPage) {
            // 不需要拉起充值页面
            PayIntent payIntent = new PayIntent(((PayIntentBase) intentData).getGameConfig(), channelInfo.uid, mpayOrderNo, channel, ((PayIntentBase) intentData).hasResultPage);
            // Example: an "ecard" channel that supports deposit, with hasResultPage true, reaches
            // this branch but fails the ecard test below, so it goes through payByChannel. Only an
            // ecard channel without deposit support uses startEcardPay.
            if(channel.id.equals("epay")) {
                startEpayPay(payIntent, channelOrderNo, callback);
            } else if (channel.id.equals("ecard") && !channel.supportsDeposit()) {
                startEcardPay(payIntent, channelOrderNo, callback);
            } else {
                // tiktokpay_v2 is handled by startTiktokPay, which reports through payController
                // and never calls callback.
                if (channel.id.equals("tiktokpay_v2")) {
                    startTiktokPay(mpayOrderNo);
                } else {
                    payByChannel(payIntent, channelOrderNo, callback);
                }
            }
        } else {
            // 需要先拉起 “选择充值金额” 页面
            final DepositAmountIntent depositIntent = new DepositAmountIntent(((PayIntentBase) intentData).getGameConfig(), channelInfo.uid, 1, mpayOrderNo, channel.getPackageName(), Integer.valueOf(channel.amount));
            // With login type 7, DepositTask runs first with the account. It either continues to
            // the deposit page or reports logout with reason 3 and no pay code. Other login types
            // open the deposit page directly.
            if(7 == channelInfo.loginType) {
                DepositTask task = new DepositTask(activity, ((PayIntentBase) intentData).getSdkConfig(), ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserId(), new DepositTask.DepositCallback() {
                    @Override
                    public void onContinue() {
                        startDeposit(depositIntent);
                    }

                    @Override
                    public void onLogout() {
                        callback.onResult(3, PaymentResult.USER_LOGOUT, null);
                    }
                }, channelInfo, 3);
                task.execute();
            } else {
                startDeposit(depositIntent);
            }
        }
    }

    /**
     * Returns true when it has already reported a missing app through callback.onError, so
     * startPay must stop. "weixinpay" fails only when isWeixinInstalled is false and the bridge
     * also has no weixin pay registered. "tenpay" fails when isQqInstalled is false. Each miss is
     * also reported with the channel id, and all other ids pass.
     */
    private boolean checkChannelInstalled(OrderInit.PayChannel channel, final PayCallback callback) {
        // 本地找不到支付类型相关的APP
        if("weixinpay".equals(channel.id)
                && (!AppInstallChecker.isWeixinInstalled(activity)//本地没有微信
                && !MPayBridge.getInstance().isWeixinPayRegistered())
        ) {
            callback.onError(ResourceUtils.getString(activity, R.string.netease_mpay__weixinpay_weixin_not_install));
            AlipayHelper.getInstance().reportAppMissing(activity, "weixinpay");
            return true;
        }

        if ("tenpay".equals(channel.id) && !AppInstallChecker.isQqInstalled(activity)){
            callback.onError(ResourceUtils.getString(activity, R.string.netease_mpay__weixinpay_qq_not_install));
            AlipayHelper.getInstance().reportAppMissing(activity, "tenpay");
            return  true;
        }

        return false;
    }

    /**
     * ChannelUtils picks a page for the channel id. When it returns null, the callback gets
     * onError(null) and nothing is launched. With a result page the request needs only the channel
     * id. Without one it also carries the channel order number, the package name and the
     * direct-pay flag.
     */
    final void payByChannel(final PayIntent payIntent, String channelOrderNo, final PayCallback callback) {
        ActivityLauncher.ActivityTarget target = ChannelUtils.getChannelActivityTarget(payIntent.channel.id, intentData instanceof DepositIntentParams);
        if(null != target) {
            PayRequestBuilder builder = new PayRequestBuilder((PayIntentBase) intentData)
                    .setTarget(target, payIntent)
                    .setOrderId(payIntent.orderId);
            if(((PayIntentBase) intentData).hasResultPage) {
                builder.setChannelId(payIntent.channel.id);
            } else {
                String pkgName = payIntent.channel.getPackageName();
                OrderInit.PayChannel channelData = payIntent.channel;
                builder.setOrderInfo(channelOrderNo, pkgName, channelData.id, channelData.isDirectPay());
            }
            launchPayRequest(builder);
            // The pay start is reported after the launch, and only for these four channel ids;
            // other ids are launched without it.
            switch (payIntent.channel.id) {
                case "weixinpay":
                case "tenpay":
                case "huabei":
                case "bankcard":
                    AlipayHelper.reportPayStart(activity, payIntent.channel.id);
                    break;
            }
        } else {
            callback.onError(null);
        }
    }

    /**
     * Fetches pay parameters with PayPackageTask and passes them to MPayBridge.startPay. Outcomes
     * go to payController rather than to a PayCallback, and a task failure is reported as fail
     * without the retry handling of handleTaskError.
     */
    protected  void startTiktokPay(String orderNo) {
        new PayPackageTask(activity, ((PayIntentBase) intentData).getGameId(), ((PayIntentBase) intentData).getUserId(), channelInfo.token, orderNo, new TaskCallback() {
            @Override
            public void onSuccess(Object payData) {
                handlePackage((TiktokPayInfo)payData);
            }

            @Override
            public void onError(TaskErrorCode errorCode, String message) {
                payController.fail(ChannelResultData.Destination.ORDER_RESULT, message);
            }

            public void handlePackage(TiktokPayInfo response){
                try {
                    MPayBridge.getInstance().startPay(activity, response.payParams, new BridgeCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            payController.succeed(ChannelResultData.Destination.ORDER_RESULT);
                        }

                        @Override
                        public void onFailed(int mpayErrorCode, String message, JSONObject data) {
                            payController.fail(ChannelResultData.Destination.ORDER_RESULT, message);
                        }
                    });
                } catch (Exception e) {
                    // An exception while starting the bridge payment sends the user back to the
                    // game with a generic error, while a failure reported by the bridge itself
                    // goes to the order result.
                    Logger.logException(e);
                    payController.fail(ChannelResultData.Destination.GAME, ResourceUtils.getString(activity, R.string.netease_mpay__unknown_error));
                }
            }
        }).execute();
    }

    /**
     * The page's helpers (retry listeners, balance callback) show their messages too.
     */
    @Override
    public void toast(String message) {
        super.toast(message);
    }

    /**
     * One-step pay: the channel pays the order without a channel page (see dispatchChannelPay).
     */
    protected void startOneStepPay(String mpayOrderNo, OrderInit.PayChannel channel, ChannelResultCallback callback) {
        dispatchChannelPay(mpayOrderNo, channel, callback);
    }

    /**
     * A failed step the user answers: retry, cancel, logout or give up (see handleTaskError).
     */
    protected void showError(TaskCallback.TaskErrorCode err, String message, PayActionListener listener) {
        handleTaskError(err, message, listener);
    }

    /**
     * Ends the page with its result for the page (or game) that started it.
     */
    protected void finishWithResult(IntentResult result) {
        result.sendTo(activity);
    }

    /**
     * The four outcomes handleTaskError can choose. Each retry listener turns them into
     * PayCallback reason codes or into a repeated start call.
     */
    public interface PayActionListener {
        void onError();

        void onRetry();

        void onCancel();

        void onLogout();
    }
}
