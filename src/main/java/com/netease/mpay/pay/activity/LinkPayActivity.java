/*
 * Abstract base for channels that pay through a web page. Subclasses implement startLoading to
 * fetch redirect info and isPaymentAllowed to gate launching, then call loadRedirect or
 * loadRedirectWithCallback. onCreate builds the PayFlowController and looks up the paying account.
 * If the account is missing or has no token, it goes to the order result screen; otherwise it sets
 * up the title bar and calls startLoading. A redirect URL matching returnUrlPattern goes to
 * webViewHandler.openUrl instead of the WebView, either at once or later through
 * shouldOverrideUrlLoading. Back, navigate-up and the title back button all show one quit dialog,
 * and lifecycle and focus events are forwarded to webViewHandler once it exists.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.ChannelResultData;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayFlowController;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.RedirectInfo;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.MessageDialog;
import com.netease.mpay.widget.SingleClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.webview.PayWebViewActivity;

import org.json.JSONObject;

public abstract class LinkPayActivity extends PayWebViewActivity {

    /**
     * Found in onCreate from the intent's game id and uid. When onCreate reaches startLoading,
     * this is non-null and has a non-empty token.
     */
    protected AccountInfo payChannel;
    protected PayFlowController payManager;
    /**
     * Null until loadRedirect or loadRedirectWithCallback runs, which is why every forwarding
     * method checks it first.
     */
    protected ViewUtils.ProgressCallback webViewHandler;
    /**
     * Set together with webViewHandler. shouldOverrideUrlLoading reads its returnUrlPattern, so
     * that method expects a redirect to be loaded already.
     */
    private RedirectInfo redirectInfo;

    /**
     * Created only when the redirect URL must first load inside the WebView. openUrl dismisses it
     * once a matching URL is reached.
     */
    private Dialog loadingDialog;

    public LinkPayActivity(FragmentActivity activity) {
        super(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
        ActivityUtils.setup((Activity)activity);
    }

    abstract void startLoading();

    abstract boolean isPaymentAllowed();

    /**
     * Does nothing once the screen is finished. Confirming ("continue") goes to the order result
     * screen. The cancel button gets a null listener, so choosing it does not navigate and payment
     * stays on this page.
     */
    private void showQuitDialog() {
        if (isFinished()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        String msg = ResourceUtils.getString(activity, R.string.netease_mpay__mpay_trade_quit_tip);
        String okText = ResourceUtils.getString(activity, R.string.netease_mpay__continue);
        String cancelText = ResourceUtils.getString(activity, R.string.netease_mpay__return);
        dialog.show(msg, okText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
            }
        }, cancelText, null, true);
    }

    @Override
    protected PayIntent parseIntent(Intent intent) {
        return new PayIntent(intent);
    }

    @Override
    public void changeNavigationTitle(String title) {
    }

    @Override
    public boolean onBackPressed() {
        showQuitDialog();
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        // The base handling still runs, but its return value is replaced by true and the quit
        // dialog is shown.
        super.onNavigateUp();
        showQuitDialog();
        return true;
    }

    @Override
    public void onUrlLoaded(String url) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webViewHandler != null) {
            webViewHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webViewHandler != null) {
            webViewHandler.resume();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // String.matches needs the whole URL to match. For example, the pattern ".*return.*"
        // accepts "a/return?x=1", but "return" alone would not. A match is always consumed
        // (returns true), even when webViewHandler is null, so the WebView never loads that URL.
        if (!TextUtils.isEmpty(url) && url.matches(redirectInfo.returnUrlPattern)) {
            if (webViewHandler != null) {
                webViewHandler.execute(url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Turns a task outcome into navigation. On success, the order result screen gets data as its
     * message.
     */
    protected void handlePayResult(TaskCallback.TaskErrorCode err, final String data) {
        if (null == err) {
            payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT, data);
        } else if (TaskCallback.TaskErrorCode.ERR_RETRY == err) {
            getAlertDialog().show(
                    data,
                    ResourceUtils.getString(activity, R.string.netease_mpay__retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startLoading();
                        }
                    },
                    ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            payManager.fail(ChannelResultData.Destination.ORDER_RESULT, data);
                        }
                    },
                    false);
        } else {
            // Only the querying error cancels the pay held in the shared PayContext; every other
            // failure just exits with data.
            if (TaskCallback.TaskErrorCode.ERR_PAY_QUERYING == err) {
                PayContext.getInstance().cancelPay();
            }
            payManager.fail(ChannelResultData.Destination.ORDER_RESULT, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window styling is applied before the account check, so it also covers the login-expired
        // path.
        ActivityUtils.applyWindowStyle(activity, ((Activity)activity).getWindow());

        // payManager must exist before the account check, because the failure path navigates
        // through it.
        payManager = new PayFlowController(activity, intentData);
        payChannel = new AccountStorage(activity, ((PayIntent) intentData).getGameId()).accounts().getAccount(((PayIntent) intentData).uid);
        // A missing account or empty token skips the title setup and startLoading. Instead it
        // shows the login-expired message on the order result screen.
        if (payChannel == null || TextUtils.isEmpty(payChannel.token)) {
            payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT, ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }
        ((TextView) ((Activity)activity).findViewById(R.id.netease_mpay__title_text)).setText(((PayIntent) intentData).channel.name);
        ((Activity)activity).findViewById(R.id.netease_mpay__title_close).setVisibility(View.GONE);
        // The close button is hidden and back is routed to the quit dialog, so leaving always
        // needs a confirmation or a flow result.
        View backView = ((Activity)activity).findViewById(R.id.netease_mpay__title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showQuitDialog();
            }
        }.build());
        // The subclass fetch starts last, only after payChannel has passed the check.
        startLoading();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (webViewHandler != null) {
            webViewHandler.onFocusChanged(hasFocus);
        }
    }

    /**
     * A null redirect or an empty url exits to the order result with no message, and no handler is
     * installed.
     */
    protected void loadRedirect(RedirectInfo redirect) {
        if (redirect == null || TextUtils.isEmpty(redirect.url)) {
            payManager.fail(ChannelResultData.Destination.ORDER_RESULT, null);
        } else {
            // openUrl clears FLAG_FULLSCREEN, because setFlags changes only the bits inside the
            // mask. It then dismisses any loading dialog and launches the URL only when
            // isPaymentAllowed is true. The && skips launchUrl when payment is not allowed, and
            // openUrl then returns false.
            webViewHandler = new ViewUtils.ProgressCallback() {
                public boolean openUrl(String url) {
                    Window window = ((Activity)activity).getWindow();
                    if (window != null) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    return isPaymentAllowed() && ViewUtils.openUrl(activity, url);
                }

                @Override
                public boolean perform(Object obj) {
                    // The object passed to handle is expected to be a String URL.
                    return openUrl((String) obj);
                }

                @Override
                public void onReturn() {
                    payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                }

            };
            // Stored after the handler is built, so shouldOverrideUrlLoading can use both once the
            // WebView starts loading.
            this.redirectInfo = redirect;

            // With an empty pattern, or a url that already matches, the URL is opened directly and
            // the WebView is skipped. Otherwise the WebView loads it behind a loading dialog until
            // shouldOverrideUrlLoading sees a matching URL.
            if (TextUtils.isEmpty(redirect.returnUrlPattern)
                    || redirect.url.matches(redirect.returnUrlPattern)) {
                webViewHandler.execute(redirect.url);
            } else {
                loadingDialog = ActivityUtils.createDialog(activity, true);
                // Outside touches do not dismiss the dialog, but cancelling it sends the flow to
                // the order result.
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                    }
                });
                loadingDialog.show();
                webView.loadUrl(redirect.url);
            }
        }
    }

    //for cloud_game
    protected void loadRedirectWithCallback(RedirectInfo redirect, final JSONObject data, final String orderId) {
        // Handles the redirect the same way as loadRedirect except in openUrl. That openUrl never
        // checks isPaymentAllowed or launches the URL. It invokes
        // PayResultPage.CloudPay.sCloudGameWXPay with true and orderId when that is set. It
        // then passes data as JSON text to the bridge executor and returns true at once.
        if (redirect == null || TextUtils.isEmpty(redirect.url)) {
            payManager.fail(ChannelResultData.Destination.ORDER_RESULT, null);
        } else {
            webViewHandler = new ViewUtils.ProgressCallback() {
                public boolean openUrl(String url) {
                    Window window = ((Activity)activity).getWindow();
                    if (window != null) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (PayResultPage.CloudPay.sCloudGameWXPay != null) {
                        Logger.log("mpay-cloud,applyPayWithExecutor,PayResultActivity.sCloudGameWXPay.invoke(true, orderId)");
                        PayResultPage.CloudPay.sCloudGameWXPay.invoke(true, orderId);
                    }
                    //微信支付mpay查询结果
                    MPayBridge.getInstance().getExecutor().execute(data.toString(), new Callback() {
                        // Whatever retCode is, the flow moves to the order result and this
                        // activity closes; the code and text are only logged.
                        public void invoke(int retCode, String s) {
                            Logger.log("mpay-cloud,applyPayWithExecutor,微信支付mpay查询结果,retUnknown,i:" + retCode + ";s:" + s);
                            payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                            LinkPayActivity.this.close();
                        }
                    });
                    // Reports the URL as handled right away, even though the outcome arrives later
                    // through the executor callback.
                    return true;
                }

                @Override
                public boolean perform(Object obj) {
                    return openUrl((String) obj);
                }

                @Override
                public void onReturn() {
                    payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                }

            };
            this.redirectInfo = redirect;

            // The branching and loading dialog here work the same way as in loadRedirect.
            if (TextUtils.isEmpty(redirect.returnUrlPattern)
                    || redirect.url.matches(redirect.returnUrlPattern)) {
                webViewHandler.execute(redirect.url);
            } else {
                loadingDialog = ActivityUtils.createDialog(activity, true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        payManager.reportUnknown(ChannelResultData.Destination.ORDER_RESULT);
                    }
                });
                loadingDialog.show();
                webView.loadUrl(redirect.url);
            }
        }
    }
}
