/*
 * Drives the checkstand screen where the user picks a payment channel for an order and starts
 * paying with it. `loadChannels` builds the channel list from `orderInit`. In that step it folds
 * the QR-code Alipay entry into the plain Alipay entry, drops it when the Alipay app is installed,
 * and then updates `AlipayQrPolicy`. `refreshCheckstand` inflates the layout and either creates a
 * new or legacy selector fragment or feeds the existing one the same `channels` list. Each
 * selection then flows through `selectListener` into `refreshChannelViews`, which redraws the pay
 * button, bonus text and amounts. The policy's flags rewrite "alipayqr" keys in `onChannelError`
 * and `prepareRequest`, so they are only current after `loadChannels` has run.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.ChannelUtils;
import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.CheckstandIntentParams;
import com.netease.mpay.pay.fragment3.LegacyPayChannelSelectorFragment;
import com.netease.mpay.pay.fragment3.NewPayChannelSelectorFragment;
import com.netease.mpay.pay.fragment3.PayChannelSelectorFragment;
import com.netease.mpay.pay.fragment3.data.ChannelItem;
import com.netease.mpay.pay.fragment3.data.CheckstandData;
import com.netease.mpay.pay.listener.PayChannelListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlipayHelper;
import com.netease.mpay.widget.DeviceInfo;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectPayChannel3Activity extends BasePayActivity {

    // Maps a channel type to its QR-code counterpart
    private final static Map CHANNEL_ALIASES = new HashMap() {{
        // There is a single entry, so the merge loop in `loadChannels` runs once; adding a pair
        // here extends that merge to another channel and its QR variant.
        put("alipay", "alipayqr");
    }};

    /**
     * Stays null until the first `refreshCheckstand`, and is re-read from the FragmentManager on
     * each refresh. While it is null, `getSelectedChannel` returns null and `onChannelChanged`
     * does nothing.
     */
    private PayChannelSelectorFragment channelSelector;
    /**
     * The same list instance is handed to the selector fragment and cleared and refilled in place
     * by `loadChannels`, so the field is never reassigned.
     */
    private final List channels = new ArrayList();

    /**
     * Its flags are recomputed at the end of `loadChannels` from the final list and read when
     * mapping channel keys.
     */
    private final AlipayQrPolicy alipayPolicy = new AlipayQrPolicy();

    /**
     * A non-null value means the layout is already inflated; `showCheckstandView` checks it to
     * skip rebuilding the views.
     */
    private View checkstandView;
    private Button payButton;
    private Button disabledPayButton;
    private TextView bonusNameView;
    private TextView realAmountView;
    private TextView originAmountView;

    public SelectPayChannel3Activity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Holds two flags describing how Alipay's QR payment is represented in the current list, and
     * maps the "alipayqr" key accordingly.
     */
    private static class AlipayQrPolicy {

        private boolean hasQrCodePay = false;
        private boolean hasAlipayQrChannel = false;

        /**
         * Both flags are overwritten on every call, so no value survives from an earlier channel
         * list.
         */
        private void updateFromChannels(List channels) {

            OrderInit.PayChannel alipayChannel = OrderInit.findPayChannel(channels, "alipay");
            OrderInit.PayChannel alipayQrChannel = OrderInit.findPayChannel(channels, "alipayqr");

            hasAlipayQrChannel = alipayQrChannel != null;

            if (alipayChannel != null && alipayChannel.hasQrCodePay) {
                hasQrCodePay = true;
            } else {
                hasQrCodePay = false;
            }
        }

        /**
         * Other keys pass through unchanged. For "alipayqr": if Alipay carries the merged QR flag
         * the key becomes "alipay"; else if no "alipayqr" channel is listed it becomes "";
         * otherwise it stays "alipayqr".
         */
        private String resolveChannelKey(String channelKey) {
            if ("alipayqr".equals(channelKey)) {
                if (hasQrCodePay) {
                    channelKey = "alipay";
                } else if (!hasAlipayQrChannel) {
                    channelKey = "";
                }
            }
            return channelKey;
        }
    }

    @Override
    protected void onChannelError(String channelKey) {

        // The key is resolved first so that an error on a merged QR channel selects the "alipay"
        // entry that now represents it.
        channelKey = alipayPolicy.resolveChannelKey(channelKey);

        OrderInit.PayChannel bestChannel = OrderInit.findPayChannel(channels, channelKey);
        // The selector is not asked to select a key that matches no channel in the current list.
        if (bestChannel == null) {
            return;
        }

        if (channelSelector != null) {
            channelSelector.selectChannel(channelKey);
        }
    }

    /**
     * Forwards the fragment's error, pay and result events to the base class methods, so the
     * fragment itself does not start payments.
     */
    private final PayChannelListener channelListener = new PayChannelListener() {

        @Override
        public void onError(TaskCallback.TaskErrorCode code, String message, boolean showErrorView, PayActionListener retryCallback) {
            SelectPayChannel3Activity.this.handleTaskError(code, message, showErrorView, retryCallback);
        }

        @Override
        public void onPay(OrderInit.PayChannel channel) {
            SelectPayChannel3Activity.this.startPay(channel, false);
        }

        @Override
        public void onPayResult(OrderInit.PayChannel channel, int resultCode, PaymentResult paymentResult, String errorMessage) {
            SelectPayChannel3Activity.this.createPayCallback(channel).onResult(resultCode, paymentResult, errorMessage);
        }
    };

    /**
     * Shows the channel description as bonus text; a null or unavailable channel, or an empty
     * description, hides the view and clears its text.
     */
    private void updateBonusName(OrderInit.PayChannel channel) {
        if (bonusNameView == null) {
            return;
        }

        if (channel == null || !channel.isAvailable()) {
            bonusNameView.setText("");
            bonusNameView.setVisibility(View.GONE);
            return;
        }

        String bonusText = channel.description;
        if (TextUtils.isEmpty(bonusText)) {
            bonusNameView.setText("");
            bonusNameView.setVisibility(View.GONE);
        } else {
            bonusNameView.setText(bonusText);
            bonusNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null channel counts as active; clicking then finds no usable selection and shows the
     * select-channel toast. Unavailable channels and available QR channels get the disabled button
     * instead.
     */
    private static boolean showsActivePayButton(OrderInit.PayChannel channel) {
        return channel == null
                || channel.isAvailable() && !ChannelUtils.isQrChannel(channel.id);
    }

    private void updateConfirmButton(OrderInit.PayChannel channel) {

        // The label priority is deposit first, then one-step pay, then plain confirm; `stepType`
        // follows the same choice and is passed with the button to `AlipayHelper`.
        if (showsActivePayButton(channel)) {
            int textId = R.string.netease_mpay__confirm_pay;
            String stepType = "pay";

            if (channel != null) {
                if (channel.isDepositRequired()) {
                    textId = R.string.netease_mpay__goto_prepay;
                    stepType = "deposit";
                } else if (channel.isOneStepPay()) {
                    textId = R.string.netease_mpay__one_step_pay;
                    stepType = "one_step_pay";
                }
            }

            payButton.setText(textId);
            AlipayHelper.getInstance().bindLabel(payButton, stepType);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            // `channel` cannot be null here, because `showsActivePayButton` returns true for null.
            // An available QR channel shows the scan-to-pay text on the disabled button, and an
            // unavailable channel shows the not-available text.
            int textId = R.string.netease_mpay__function_not_available;
            if (ChannelUtils.isQrChannel(channel.id) && channel.isAvailable()) {
                textId = R.string.netease_mpay__scan_qrcode_pay;
            }

            disabledPayButton.setText(textId);
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateAmountViews(OrderInit.PayChannel channel) {
        if (originAmountView == null || realAmountView == null) {
            return;
        }

        // With no usable channel, the real amount shows the channel's getAmount(), or the order
        // amount when there is no channel, and the struck-through original is hidden.
        if (channel == null || !channel.isAvailable()) {
            realAmountView.setText(formatAmount(channel != null ? channel.getAmount() : orderInit.getAmount()));
            originAmountView.setText("");
            originAmountView.setVisibility(View.GONE);
            return;
        }

        String amount = channel.getAmountText();
        // Example: amount text "8.00" with `getAmount()` "10.00" shows 8.00 as the real amount and
        // 10.00 struck through. With empty amount text, 10.00 is the real amount and the original
        // view is hidden.
        boolean hasReplaceAmount = !TextUtils.isEmpty(amount);

        // When amount text is present it becomes the real amount, and getAmount() moves to the
        // struck-through original view.
        realAmountView.setText(formatAmount(hasReplaceAmount ? amount : channel.getAmount()));
        // Only the legacy checkstand recolors the real amount by whether a replacement amount is
        // shown.
        if (!isNewCheckstand) {
            realAmountView.setTextColor(activity.getResources().getColor(hasReplaceAmount ? R.color.netease_mpay__font_p14 : R.color.netease_mpay__font_p33));
        }

        originAmountView.setText(formatAmount(hasReplaceAmount ? channel.getAmount() : ""));
        originAmountView.setVisibility(hasReplaceAmount ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on each selection and after the selector receives a new list, so the button, bonus
     * and amounts follow the selected channel.
     */
    private void refreshChannelViews(OrderInit.PayChannel channel) {
        updateConfirmButton(channel);
        updateBonusName(channel);
        updateAmountViews(channel);
    }

    private final PayChannelSelectorFragment.SelectListener selectListener = new PayChannelSelectorFragment.SelectListener() {

        @Override
        public void onSelect(ChannelItem channelItem) {
            Logger.d("SelectPayChannel3Activity: onSelect: " + channelItem);
            // The fragment reports a `ChannelItem`, and `orderInit` converts it to the
            // `PayChannel` that the view updates expect.
            OrderInit.PayChannel channel = orderInit.toPayChannel(channelItem);
            refreshChannelViews(channel);
        }
    };

    /**
     * Unless `isChanged` is set, an inflated layout is kept. Otherwise `setContentView` replaces
     * the whole screen, and every view field below is looked up again so it points into the new
     * layout.
     */
    private void showCheckstandView(boolean isChanged) {

        if (checkstandView != null && !isChanged) {
            return;
        }

        ((Activity) activity).setContentView(R.layout.netease_mpay__pay_checkstand3);
        setTitleBackVisible(true);
        setTitleCloseVisible(false);
        setTitle3(isNewCheckstand ? ResourceUtils.getString(activity, R.string.netease_mpay__pay) : "");

        checkstandView = ((Activity) activity).findViewById(R.id.netease_mpay__pay_checkstand3);

        payButton = ((Activity) activity).findViewById(R.id.netease_mpay__pay);
        disabledPayButton = ((Activity) activity).findViewById(R.id.netease_mpay__pay_disabled);
        realAmountView = ((Activity) activity).findViewById(R.id.netease_mpay__order_amount_real);
        // Starts with the order amount; `updateAmountViews` overwrites it once a channel is
        // selected.
        realAmountView.setText(formatAmount(orderInit.getAmount()));

        originAmountView = ((Activity) activity).findViewById(R.id.netease_mpay__order_amount_origin);
        // ORs in the strike-through flag so the original amount reads as a crossed-out price,
        // keeping any other paint flags.
        originAmountView.setPaintFlags(originAmountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        bonusNameView = ((Activity) activity).findViewById(R.id.netease_mpay__product_name_bonus);

        Drawable icon = GameIconLoader.getIcon(activity);
        // The game icon is set only on the new checkstand and only when the loader returns one.
        if (icon != null && isNewCheckstand) {
            ((ImageView) ((Activity) activity).findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(icon);
        }

        ((TextView) ((Activity) activity).findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
        TextView userNameTextView = (TextView) ((Activity) activity).findViewById(R.id.netease_mpay__user);
        userNameTextView.setText(userInfo.userName);

        payButton.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The selection is read at click time, so a channel that became unavailable after
                // selection gets the select-channel toast rather than a payment.
                OrderInit.PayChannel channel = getSelectedChannel();

                if (channel != null && channel.isAvailable()) {
                    startPay(channel, false);
                } else {
                    toast(ResourceUtils.getString(activity, R.string.netease_mpay__select_pay_channel));
                }
            }
        }.build());
    }

    private CheckstandData createCheckstandData() {
        CheckstandData data = new CheckstandData();
        // Requires `intentParams` to be a `CheckstandIntentParams`; any other type makes this cast
        // throw.
        CheckstandIntentParams params = (CheckstandIntentParams) intentParams;
        data.orderId = params.orderId;
        data.amount = orderInit.getAmount();
        data.userInfo = userInfo;
        return data;
    }

    @Override
    protected void refreshCheckstand(boolean isChanged) {

        // Without order data there is nothing to show, so the layout and fragment are left
        // untouched.
        if (orderInit == null) {
            return;
        }

        showCheckstandView(isChanged);
        checkstandView.setVisibility(View.VISIBLE);
        stateController.setState(ViewState.STATE_SELECTOR);

        FragmentManager manager = activity.getSupportFragmentManager();
        // Looking up the existing fragment first lets an unchanged refresh reuse it instead of
        // replacing it.
        channelSelector = (PayChannelSelectorFragment) manager.findFragmentById(R.id.netease_mpay__pay_channel_selector3);

        // The new fragment receives the shared list, the last used channel and `defaultChannel`,
        // which `loadChannels` may have switched from "alipayqr" to "alipay" so the merged entry
        // is preselected.
        if (channelSelector == null || isChanged) {

            PayChannelSelectorFragment.SelectorArguments args = new PayChannelSelectorFragment.SelectorArguments();
            args.checkstandData = createCheckstandData();
            args.channels = channels;
            args.payInfo = orderInit.lastPayChannel;
            args.selectedKey = orderInit.defaultChannel;
            args.channelListener = channelListener;
            args.selectListener = selectListener;

            channelSelector = isNewCheckstand ? NewPayChannelSelectorFragment.newInstance(args) : LegacyPayChannelSelectorFragment.newInstance(args);

            // commitAllowingStateLoss lets this run after the activity state is saved, at the risk
            // of the replace being lost on restore.
            manager.beginTransaction()
                    .replace(R.id.netease_mpay__pay_channel_selector3, channelSelector)
                    .commitAllowingStateLoss();
        } else {
            // With a reused fragment, the fragment receives the list again and the views are
            // redrawn for whatever it still has selected.
            channelSelector.setChannels(channels);
            refreshChannelViews(getSelectedChannel());
        }
    }

    @Override
    protected OrderInit.PayChannel getSelectedChannel() {
        return channelSelector != null ? channelSelector.getSelectedChannel() : null;
    }

    @Override
    protected void onChannelChanged() {
        if (channelSelector != null) {
            channelSelector.setChannels(channels);
            refreshChannelViews(getSelectedChannel());
        }
    }

    @Override
    protected void loadChannels() {
        // Rebuilt from `orderInit.channels` on every call, so removals from earlier loads do not
        // accumulate.
        channels.clear();
        channels.addAll(orderInit.channels);

        // Merge each QR-code channel into its main channel when both share the same amount
        Iterator iterator = CHANNEL_ALIASES.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry entry = (Map.Entry) iterator.next();

            OrderInit.PayChannel alias = orderInit.findChannel((String) entry.getKey());
            OrderInit.PayChannel real = orderInit.findChannel((String) entry.getValue());

            // Here the key is looked up as alias ("alipay") and the value as real ("alipayqr").
            // They merge only when both exist and getAmount() matches.
            if (alias == null || real == null || !TextUtils.equals(real.getAmount(), alias.getAmount())) {
                continue;
            }

            // The QR flag is set as soon as the amounts match, even if one of the two is missing
            // from `channels` and no reordering happens below.
            alias.hasQrCodePay = true;
            int alIndex = channels.indexOf(alias);
            int rlIndex = channels.indexOf(real);

            if (alIndex >= 0 && rlIndex >= 0) {
                // When the QR channel comes first, Alipay takes its slot and its own old slot is
                // removed by index. Example: [alipayqr, wechat, alipay] becomes [alipay, wechat,
                // alipay] and then [alipay, wechat].
                if (rlIndex < alIndex) {
                    channels.set(rlIndex, alias);
                    channels.remove(alIndex);
                } else {
                    channels.remove(real);
                }
            }

            // A default pointing at the removed QR channel is moved to the merged entry so the
            // selector can still find it.
            if (TextUtils.equals((String) entry.getValue(), orderInit.defaultChannel)) {
                orderInit.defaultChannel = (String) entry.getKey();
            }
        }

        // With the Alipay app present (and not on a MuMu device), QR payment is turned off on the
        // Alipay entry and a separate "alipayqr" entry is dropped whenever an "alipay" entry
        // exists.
        if (AppInstallChecker.isAlipayInstalled(activity) && !DeviceInfo.isMuMuDevice()) {
            OrderInit.PayChannel alipayChannel = OrderInit.findPayChannel(channels, "alipay");
            OrderInit.PayChannel alipayQrChannel = OrderInit.findPayChannel(channels, "alipayqr");
            if (alipayChannel != null && alipayChannel.hasQrCodePay) {

                Logger.log("Reset alipayChannel.hasQrCodePay because alipay is installed");
                alipayChannel.hasQrCodePay = false;
            }
            if (alipayChannel != null && alipayQrChannel != null) {
                Logger.log("Remove alipayQrChannel because alipay is installed");
                channels.remove(alipayQrChannel);
            }
        }

        // Run last so the flags match the final list. Example: after the installed-app step, both
        // flags are false, and a stored "alipayqr" key resolves to "".
        alipayPolicy.updateFromChannels(channels);
    }

    @Override
    protected boolean prepareRequest(OrderInit.Request request) {

        // The outgoing key is mapped the same way as in `onChannelError`, so a merged QR choice is
        // requested as "alipay" before the base class prepares the request.
        request.channelKey = alipayPolicy.resolveChannelKey(request.channelKey);

        return super.prepareRequest(request);
    }
}
