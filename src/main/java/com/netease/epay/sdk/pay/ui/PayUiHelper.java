/*
 * Fills the amount, discount and account-switch areas of a payment dialog from a
 * PayTableShowConfig, and starts the account-switch flow when the arrow is tapped.
 * wrapSwitchAccountConfig has to run before initSwitchAccountView, because it writes
 * canSwitchAccount, showSwitchAccount, switchAccountDesc, switchAccountArrowRes and
 * currentAccount, and the view method only reads them. switchAccountClick asks for a switch permit
 * and passes it to goSwitchAccount. On the controller result it either clears the chosen pay
 * method and brings PayingActivity back, or restores the current pay fragment. Static PayData and
 * BaseData fields are shared across all these steps.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;

import java.util.HashMap;
import java.util.Map;

public class PayUiHelper {

    /**
     * The large amount text is always set. The discount block is shown only when there is a
     * discount or a return-coupon description; otherwise the whole container is hidden and its
     * inner views are left as they are.
     */
    public static void initOrderInfoView(DialogFragment frag, View rootView, PayTableShowConfig config) {
        View orderContainer = rootView.findViewById(R.id.rlOrderContainer);
        TextView returnDiscountView = rootView.findViewById(R.id.tvReturnDiscount);
        TextView tvOrderAmount = rootView.findViewById(R.id.tv_paymethod_order_amount);
        TextView orderAmountView = rootView.findViewById(R.id.tv_original_amount);
        TextView discountView = rootView.findViewById(R.id.tvDiscount);

        SpannableString realAmount;
        // The e-bank fragment shows the order amount instead of the real pay amount. For example,
        // with order 100.00 and real 90.00 it shows "¥ 100.00" where other fragments show "¥
        // 90.00".
        if (frag instanceof PayEbankFragment) {
            realAmount = new SpannableString("¥ " + config.orderAmount);
        } else {
            realAmount = new SpannableString("¥ " + config.realPayAmount);
        }
        // Indices 0–1 cover the "¥ " prefix at 22dp, and the rest is 34dp (true means dip units).
        // For "¥ 90.00", characters 2–6 are drawn at 34dp. The prefix guarantees the length is at
        // least 2, so the spans stay in range even for an empty amount.
        realAmount.setSpan(new AbsoluteSizeSpan(22, true), 0, 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        realAmount.setSpan(new AbsoluteSizeSpan(34, true), 2, realAmount.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvOrderAmount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvOrderAmount.setText(realAmount);

        if (config.showDiscount || !TextUtils.isEmpty(config.payReturnCouponDesc)) {
            orderContainer.setVisibility(View.VISIBLE);

            if (config.showOrderAmount) {
                orderAmountView.setVisibility(View.VISIBLE);
                // The strike runs to length-1, so the trailing full-width comma is not struck. For
                // "原价¥100，" only "原价¥100" is crossed out.
                SpannableString string = new SpannableString(String.format("原价¥%s，", config.orderAmount));
                string.setSpan(new StrikethroughSpan(), 0, string.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                orderAmountView.setText(string);
            } else {
                orderAmountView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(config.discountDesc)) {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(config.discountDesc);
            } else {
                discountView.setVisibility(View.GONE);
                // The surrounding llDiscount row is hidden as well, so no empty row stays behind.
                rootView.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(config.payReturnCouponDesc)) {
                returnDiscountView.setVisibility(View.VISIBLE);
                returnDiscountView.setText(config.payReturnCouponDesc);
            } else {
                returnDiscountView.setVisibility(View.GONE);
            }
        } else {
            orderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * There are three cases. The config-driven row is used only while the URS login protection is
     * off. Otherwise, a non-empty PayData.accountShowName gives a read-only row with no arrow or
     * tips. With neither, the row is hidden.
     */
    public static void initSwitchAccountView(DialogFragment frag, View rootView, PayTableShowConfig config) {
        View switchAccountContainer = rootView.findViewById(R.id.rl_switch_ac);
        TextView mCurrentAccount = rootView.findViewById(R.id.tv_current_account);
        TextView mTvSwitchAccountTips = rootView.findViewById(R.id.tv_switch_account_tips);
        TextView mTvArrow = rootView.findViewById(R.id.tv_switch_account_arrow);

        if (config.showSwitchAccount
                && (!DependencyGovernConfig.query().ursLoginProtectedOpen())) {
            switchAccountContainer.setVisibility(View.VISIBLE);
            mCurrentAccount.setText(config.currentAccount);
            // The tips view is only ever hidden here, never set VISIBLE, so a non-empty
            // description depends on the layout's own visibility.
            if (TextUtils.isEmpty(config.switchAccountDesc)) {
                mTvSwitchAccountTips.setVisibility(View.GONE);
            } else {
                mTvSwitchAccountTips.setText(config.switchAccountDesc);
            }

            if (config.canSwitchAccount) {
                // The host activity is read and cast to SdkActivity when the arrow is clicked, not
                // when the listener is set.
                mTvArrow.setOnClickListener(v -> switchAccountClick(frag, (SdkActivity) frag.getActivity()));

                // switchAccountArrowRes is used as a string resource id. wrapSwitchAccountConfig
                // sets it only when the paying account is the main account; otherwise the config
                // keeps whatever value it already held.
                mTvArrow.setText(config.switchAccountArrowRes);
                mTvArrow.setVisibility(View.VISIBLE);
            } else {
                mTvArrow.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(PayData.accountShowName)) {
            switchAccountContainer.setVisibility(View.VISIBLE);
            mCurrentAccount.setText(PayData.accountShowName);
            mTvArrow.setVisibility(View.GONE);
            mTvSwitchAccountTips.setVisibility(View.GONE);
        } else {
            switchAccountContainer.setVisibility(View.GONE);
        }

    }

    public static void switchAccountClick(DialogFragment frag, SdkActivity activity) {
        new QuerySwitchAccountPermit() {

            @Override
            protected void result(SwitchAccountPermit permit) {
                goSwitchAccount(permit, frag, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult controllerResult) {
                // On success nowPayChooser is cleared so a pay method must be chosen again, then
                // PayingActivity is started with CLEAR_TOP. On failure a PayingActivity host marks
                // its card as chosen and shows its current pay fragment; any other host does
                // nothing.
                super.switchAccountControllerResult(controllerResult);
                //需要重新选卡
                if (controllerResult.isSuccess) {
                    PayData.nowPayChooser = null;
                    PayingActivity.startActivity(activity);
                } else {
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).setPayingCardFromChosen();
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }

                }
            }
        }.query(activity);
        // The click is tracked as soon as the query starts, whatever its outcome.
        DATrackUtil.trackEvent("clickTransferAccount", "pay", "payInfo", null);
    }

    public static void wrapSwitchAccountConfig(SdkActivity activity, PayTableShowConfig config) {
        SwitchAccountPermit permit = PayData.switchAccountPermit;
        // With no permit the row is hidden, but canSwitchAccount keeps its previous value, and the
        // tracking state below uses that value too.
        if (permit != null) {
            config.canSwitchAccount = permit.switchable;
            if (config.canSwitchAccount) {
                config.showSwitchAccount = true;
                // When the paying account is the main account, there is no description and the
                // arrow gets its label. When it is not, a description from resources is shown and
                // the arrow label is left unchanged.
                if (TextUtils.equals(PayData.mainAccountId, BaseData.getBus().accountId)) {
                    config.switchAccountDesc = null;
                    config.switchAccountArrowRes = R.string.epaysdk_switch_pay_account;
                } else
                    config.switchAccountDesc = activity.getString(R.string.epaysdk_switch_account_desc);
            } else {
                // A non-switchable permit shows the row only if it carries a disable reason. Since
                // canSwitchAccount is then false, that row has no arrow.
                config.switchAccountDesc = permit.disableReason;
                config.showSwitchAccount = !TextUtils.isEmpty(config.switchAccountDesc);
            }

            if (config.showSwitchAccount) {
                String accountId = BaseData.getBus().displayAccountId;
                // Values containing "@" are shown as they are; anything else goes through
                // formatPhoneNumber. displayAccountId must be non-null here.
                config.currentAccount = accountId.contains("@") ? accountId : LogicUtil.formatPhoneNumber(accountId);
            }
        } else {
            config.showSwitchAccount = false;
        }

        Map<String, String> extraData = new HashMap<>();
        // "1" means switchable and "2" everything else, including a null permit when
        // canSwitchAccount was false before.
        extraData.put("state", config.canSwitchAccount ? "1" : "2");
        DATrackUtil.trackEvent("transferGrayListVerify", "pay", "transferVerifyBefore", extraData);
    }
}
