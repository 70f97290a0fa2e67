package com.netease.mpay.server.response;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An order as the pay server opens it for the checkstand: the product, its price and the channels
 * it may be paid through (each with its own amount), the default and the last used channel.
 */
public class OrderInit {
    public String productName;
    public String amount;
    public List<PayChannel> channels = new ArrayList<>();
    public String defaultChannel;
    public String lastPayChannel;
    public boolean showIcon;
    public int maxVisibleCount;
    public String alipayAppId;
    public boolean alipayOneStep;
    public boolean epayOneStep;
    public boolean tiktokFlow;

    /**
     * One way to pay the order.
     */
    public static class PayChannel {
        public static final PayChannel DEFAULT = new PayChannel();

        public String id;
        public String name;
        public String amount;
        public String iconUrl;
        public String errorMessage;
        public boolean available = true;
        public boolean oneStepPay;
        public boolean depositRequired;
        public boolean deposit;
        public String packageName;
        public boolean directPay;
        public boolean activated;
        /** The channel page's settings. */
        public ChannelConfig config = new ChannelConfig();
        /** A card channel's denominations. */
        public int[] denominations = new int[0];

        public int[] getDenominations() {
            return denominations;
        }
        /** The server's words under the channel on a detail page (empty: the page words it). */
        public String description;
        /** The amount the channel takes instead of the order's (a discount); null: the order's. */
        public String amountText;
        /** Checkstand 3: this channel also pays by QR code (its "alipayqr" twin merged in). */
        public boolean hasQrCodePay;

        public String getAmountText() {
            return amountText;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isOneStepPay() {
            return oneStepPay;
        }

        public boolean isDepositRequired() {
            return depositRequired;
        }

        /** Paying through this channel first needs a deposit (a balance to pay from). */
        public boolean supportsDeposit() {
            return deposit;
        }

        public String getAmount() {
            return amount;
        }

        public String getPackageName() {
            return packageName;
        }

        public boolean isDirectPay() {
            return directPay;
        }

        public int getPlaceholder() {
            return R.drawable.netease_mpay__pay_channel_placeholder;
        }

        /** The game insisted on this channel: it is used even where it would be offered only. */
        public void activate() {
            activated = true;
            available = true;
        }

        public String toJson() {
            try {
                JSONObject json = new JSONObject()
                        .put("id", id).put("name", name).put("amount", amount).put("icon_url", iconUrl)
                        .put("error_message", errorMessage).put("available", available)
                        .put("one_step_pay", oneStepPay).put("deposit_required", depositRequired)
                        .put("deposit", deposit).put("package_name", packageName).put("direct_pay", directPay).put("description", description);
                json.put("config", config.toJson());
                json.put("denominations", new JSONArray(denominations));
                if (this instanceof MockedEpayChannel && ((MockedEpayChannel) this).epayInfo != null) {
                    EpayInfo info = ((MockedEpayChannel) this).epayInfo;
                    json.put("epay_info", new JSONObject().put("account", info.account).put("password", info.password));
                }
                return json.toString();
            } catch (JSONException e) {
                return null;
            }
        }

        public static PayChannel fromJson(String text) {
            if (text == null) {
                return null;
            }
            try {
                return parse(new JSONObject(text));
            } catch (JSONException e) {
                return null;
            }
        }

        static PayChannel parse(JSONObject json) {
            JSONObject epay = json.optJSONObject("epay_info");
            PayChannel channel;
            if (epay != null) {
                MockedEpayChannel mocked = new MockedEpayChannel();
                mocked.epayInfo = new EpayInfo(epay.optString("account"), epay.optString("password"));
                channel = mocked;
            } else {
                channel = new PayChannel();
            }
            channel.id = json.optString("id");
            channel.name = json.optString("name");
            channel.amount = json.optString("amount", null);
            channel.iconUrl = json.optString("icon_url", null);
            channel.errorMessage = json.optString("error_message", null);
            channel.available = json.optBoolean("available", true);
            channel.oneStepPay = json.optBoolean("one_step_pay");
            channel.depositRequired = json.optBoolean("deposit_required");
            channel.deposit = json.optBoolean("deposit");
            channel.packageName = json.optString("package_name", null);
            channel.directPay = json.optBoolean("direct_pay");
            channel.config = ChannelConfig.parse(json.optJSONObject("config"));
            JSONArray denominations = json.optJSONArray("denominations");
            channel.denominations = new int[denominations == null ? 0 : denominations.length()];
            for (int i = 0; i < channel.denominations.length; i++) {
                channel.denominations[i] = denominations.optInt(i);
            }
            channel.description = json.optString("description", null);
            channel.amountText = json.optString("amount_text", null);
            return channel;
        }
    }

    /** The wallet channel, with the wallet account the server opened for the user. */
    public static class MockedEpayChannel extends PayChannel {
        public EpayInfo epayInfo;
    }

    public static class EpayInfo {
        public final String account;
        public final String password;

        public EpayInfo(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    public static OrderInit parse(JSONObject json) {
        OrderInit order = new OrderInit();
        order.productName = json.optString("product_name");
        order.amount = json.optString("amount");
        JSONArray list = json.optJSONArray("channels");
        for (int i = 0; list != null && i < list.length(); i++) {
            order.channels.add(PayChannel.parse(list.optJSONObject(i)));
        }
        order.defaultChannel = json.optString("default_channel", null);
        order.lastPayChannel = json.optString("last_pay_channel", null);
        order.showIcon = json.optBoolean("show_icon");
        order.maxVisibleCount = json.optInt("max_visible_count");
        order.alipayAppId = json.optString("alipay_app_id", null);
        order.alipayOneStep = json.optBoolean("alipay_one_step");
        order.epayOneStep = json.optBoolean("epay_one_step");
        order.tiktokFlow = json.optBoolean("tiktok_flow");
        return order;
    }

    public PayChannel findChannel(String id) {
        for (PayChannel channel : channels) {
            if (channel.id != null && channel.id.equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /** The channel with this id; with none, the default channel. */
    public PayChannel findPayChannel(String id) {
        return findChannel(id == null ? defaultChannel : id);
    }

    /** The channel with this id in a list of channels, or null. */
    public static PayChannel findPayChannel(java.util.List channels, String id) {
        for (Object channel : channels) {
            if (id != null && id.equals(((PayChannel) channel).id)) {
                return (PayChannel) channel;
            }
        }
        return null;
    }

    /** The order's channel a checkstand 3 list item stands for. */
    public PayChannel toPayChannel(com.netease.mpay.pay.fragment3.data.ChannelItem item) {
        return item == null ? null : findChannel(item.id);
    }

    /** What a checkstand asks the server for: the channel to pay through. */
    public static class Request {
        public String channelKey;
    }

    public PayChannel getPayChannel(String id) {
        return findChannel(id);
    }

    public void removeChannel(String id) {
        PayChannel channel = findChannel(id);
        if (channel != null) {
            channels.remove(channel);
        }
    }

    public String getAmount() {
        return amount;
    }

    public boolean isAlipayOneStep() {
        return alipayOneStep;
    }

    public boolean isEpayOneStep() {
        return epayOneStep;
    }

    public boolean isTiktokFlow() {
        return tiktokFlow;
    }

    /**
     * What the exit step reports of the checkstand: the channel the user had selected.
     */
    public static String buildPayParams(Context context, PayChannel selected) {
        try {
            return new JSONObject().put("channel", selected == null ? "" : selected.id).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** An amount as the pages show it: the currency unit and the amount. */
    public static String formatAmount(Context context, String amount) {
        return context.getString(R.string.netease_mpay__price_unit_rmb) + (amount == null ? "" : amount);
    }

    /** A price text as a number of the pages' units ("" or a bad text: 0). */
    public static String parsePrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0";
        }
        try {
            return new java.math.BigDecimal(price).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }
}
