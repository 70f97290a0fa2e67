/*
 * Builds a two-pane checkstand for an order: a selector fragment lists the pay channels, and a
 * detail pane holds the payment fragment for the chosen channel. refreshCheckstand inflates the
 * layout on the first call or when forced, then creates or reuses the selector. The selector's
 * selection callback updates the amount label and swaps a fragment from createChannelFragment into
 * the detail container. The inherited orderInit, intentParams and userInfo must be set before a
 * refresh. onChannelChanged, onChannelError and getSelectedChannel act through the cached
 * selector, so they do nothing or return null until refreshCheckstand has run.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.ChannelUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.intent.PayIntent;
import com.netease.mpay.pay.adapter.ChannelAdapterHelper;
import com.netease.mpay.pay.fragment.PayChannelNonQRFragment2;
import com.netease.mpay.pay.fragment.PayChannelNonQRFragment;
import com.netease.mpay.pay.fragment.PayChannelQrFragment;
import com.netease.mpay.pay.fragment2.PayChannelSelector2Fragment;
import com.netease.mpay.pay.listener.PayListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.GameIconLoader;

public class Checkstand2Activity extends BasePayActivity {

    /**
     * Null until the first refreshCheckstand. Each refresh looks the selector up again in the
     * FragmentManager, so a fragment the framework restored is reused rather than duplicated.
     */
    private PayChannelSelector2Fragment channelSelectorFragment;
    /**
     * Root of the inflated checkstand layout; a non-null value is what tells showCheckstand the
     * layout already exists.
     */
    private View checkstandView;
    /**
     * Starts with the whole order amount from showCheckstand, then is overwritten with each
     * selected channel's own amount.
     */
    private TextView orderAmountView;

    public Checkstand2Activity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onChannelChanged() {
        if (channelSelectorFragment != null) {
            channelSelectorFragment.setChannels(orderInit.channels);
            // The detail pane follows the selector: a dropped channel's pane (and its pay button) goes.
            Fragment pane = activity.getSupportFragmentManager().findFragmentById(R.id.netease_mpay__pay_channel_info2);
            // The pane is removed only when the selected channel's id can no longer be found in
            // orderInit; a pane for a channel that is still listed stays as it is.
            if (pane != null && orderInit.findChannel(getSelectedChannel().id) == null) {
                activity.getSupportFragmentManager().beginTransaction().remove(pane).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onChannelError(String channelId) {
        if (channelSelectorFragment != null) {
            channelSelectorFragment.selectChannelById(channelId);
        }
    }

    @Override
    protected void refreshCheckstand(boolean forceUpdate) {
        // showCheckstand reads orderInit's amount and product name, so without order data nothing
        // is built.
        if (orderInit == null) {
            return;
        }

        // By the time showCheckstand returns, checkstandView is non-null, either from this call or
        // from an earlier one, so the next line can use it.
        showCheckstand(forceUpdate);
        checkstandView.setVisibility(View.VISIBLE);
        resetViews();
        stateController.setState(ViewState.STATE_SELECTOR);

        // Looked up after any setContentView, so the toggle listener below hides or shows the
        // container in the current layout.
        final View channelInfoView = ((Activity) activity).findViewById(R.id.netease_mpay__pay_channel_info2);
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        channelSelectorFragment = (PayChannelSelector2Fragment) fragmentManager.findFragmentById(R.id.netease_mpay__pay_channel_selector2);
        // A forced update rebuilds the selector because setContentView may have replaced its
        // container; otherwise the existing selector only receives the new channel list, in the
        // else branch.
        if (channelSelectorFragment == null || forceUpdate) {
            String orderId = ((CheckstandIntentParams) intentParams).orderId;
            channelSelectorFragment = PayChannelSelector2Fragment.newInstance(orderId, orderInit.channels, orderInit.defaultChannel, new ChannelAdapterHelper.OnChannelSelectedListener() {

                @Override
                public void onChannelSelected(final OrderInit.PayChannel payChannel) {
                    Logger.log("SelectPayChannel2Activity onPayChannelSelected: " + payChannel);
                    // A channel's amount can differ from the order amount, so the label follows
                    // the selection.
                    orderAmountView.setText(formatAmount(payChannel.getAmount()));
                    // Routes errors and toasts from the detail fragment back to this activity, and
                    // turns its pay request into startPay with the flag false.
                    PayListener listener = new PayListener() {
                        @Override
                        public void onError(TaskCallback.TaskErrorCode result, String message, boolean shouldFinishTop, PayActionListener resultCallback) {
                            Checkstand2Activity.this.handleTaskError(result, message, shouldFinishTop, resultCallback);
                        }

                        @Override
                        public void toast(String message) {
                            Checkstand2Activity.this.toast(message);
                        }

                        @Override
                        public void onPay(OrderInit.PayChannel payChannel) {
                            startPay(payChannel, false);
                        }
                    };
                    PayCallback callback = createPayCallback(payChannel);
                    Fragment fragment = createChannelFragment(payChannel, callback, listener);
                    // replace keeps at most one detail fragment in the pane.
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                    // throws once the activity has saved its state.
                    fragmentManager.beginTransaction()
                            .replace(R.id.netease_mpay__pay_channel_info2, fragment)
                            .commitAllowingStateLoss();
                }
            }, new PayChannelSelector2Fragment.ToggleListener() {
                @Override
                public void onToggle(boolean isToBottom) {
                    Logger.log("SelectPayChannel2Activity onSelector2FragmentSwitched: " + isToBottom);
                    // When the selector is moved to the bottom the detail pane is hidden; moving
                    // it back shows the pane again.
                    if (isToBottom) {
                        channelInfoView.setVisibility(View.GONE);
                    } else {
                        channelInfoView.setVisibility(View.VISIBLE);
                    }
                }
            }).setMaxVisible(orderInit.maxVisibleCount);
            fragmentManager.beginTransaction()
                    .replace(R.id.netease_mpay__pay_channel_selector2, channelSelectorFragment)
                    .commitAllowingStateLoss();
        } else {
            channelSelectorFragment.setChannels(orderInit.channels);
        }
    }

    @Override
    protected OrderInit.PayChannel getSelectedChannel() {
        // Returns null before the first refresh, and whatever the selector reports after it.
        if (channelSelectorFragment != null) {
            return channelSelectorFragment.getSelectedChannel();
        }
        return null;
    }

    /**
     * Picks the detail fragment in this order: a QR-only channel gets PayChannelNonQRFragment. Alipay
     * without the app installed switches to the QR fragment if an "alipayqr" channel exists at the
     * same amount. Everything else falls through to the generic fragment.
     */
    private Fragment createChannelFragment(final OrderInit.PayChannel payChannel, PayCallback callback, PayListener listener) {
        // A fresh PayIntent is built for every selection, carrying the game config, uid, order id,
        // channel and result-page flag. needConfirmation is then copied over from the checkstand
        // parameters.
        PayIntent payIntent = new PayIntent(intentParams.getGameConfig(), userInfo.uid, ((CheckstandIntentParams) intentParams).orderId, payChannel, intentParams.hasResultPage);
        payIntent.needConfirmation = ((CheckstandIntentParams) intentParams).needConfirmation;
        Fragment payChannelFragment = null;
        if (ChannelUtils.isQrChannel(payChannel.id)) {
            payChannelFragment = PayChannelNonQRFragment.newInstance(((CheckstandIntentParams) intentParams).orderId, userInfo, payIntent, payChannel, callback, listener);
        } else if ("alipay".equals(payChannel.id)) {
            if (!AppInstallChecker.isAlipayInstalled(activity)) {
                // Alipay is prepared even when the QR fallback below is not taken, so the generic
                // fragment can still use it.
                AlipayHelper.getInstance().prepare(activity, "alipay");
                //用户没安装支付宝，如果有支付宝二维码支付，优先展示二维码支付
                OrderInit.PayChannel alipayChannel = orderInit.findChannel("alipayqr");
                // Both amounts must match as strings. For example, "6.00" and "6.00" gives the QR
                // fragment bound to the alipayqr channel, while "6.00" against "5.90" falls
                // through to the generic fragment.
                if (alipayChannel != null && TextUtils.equals(alipayChannel.getAmount(), payChannel.getAmount())) {
                    payChannelFragment = PayChannelQrFragment.newInstance(((CheckstandIntentParams) intentParams).orderId, userInfo, payIntent, payChannel, callback, listener).setChannel(alipayChannel);
                }
            }
        }
        // Any case not handled above, including alipay when the app is installed, gets the generic
        // fragment.
        if (payChannelFragment == null) {
            payChannelFragment = PayChannelNonQRFragment2.newInstance(((CheckstandIntentParams) intentParams).orderId, payIntent, payChannel, callback, listener);
        }

        return payChannelFragment;
    }

    private void showCheckstand(final boolean forceUpdate) {

        // Without forceUpdate, a layout that already exists is kept, along with its labels and
        // title.
        if (checkstandView != null && !forceUpdate) {
            return;
        }

        ((Activity) activity).setContentView(R.layout.netease_mpay__pay_checkstand2);
        this.setTitleBackVisible(true);
        this.setTitleCloseVisible(false);
        this.setTitle3(ResourceUtils.getString(activity, R.string.netease_mpay__pay));
        checkstandView = ((Activity) activity).findViewById(R.id.netease_mpay__pay_checkstand2);

        orderAmountView = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__order_amount);
        orderAmountView.setText(formatAmount(orderInit.getAmount()));
        // The icon is set only when the loader returns one; otherwise the layout's own image
        // stays.
        final Drawable gameIcon = GameIconLoader.getIcon(activity);
        if (gameIcon != null) {
            final ImageView iconView = (ImageView) ((Activity) activity).findViewById(R.id.netease_mpay__game_icon);
            iconView.setImageDrawable(gameIcon);
        }
        ((TextView) ((Activity) activity).findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
        ((TextView) ((Activity) activity).findViewById(R.id.netease_mpay__user)).setText(userInfo.userName);
    }
}
