/*
 * Balance combine pay: the balance pays part of the order and a bound card (or the wallet balance
 * with the account balance) pays the rest. It picks the card that pays the rest, asks
 * get_pay_amount.htm for the split amounts and opens the verify steps of the combination.
 */
package com.netease.epay.sdk.pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.EpayAmountBiz;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.ArrayList;

public class PayCombineHelper {

    /**
     * Starts a combine pay with the chooser. Without a usable card (or balance) to pay the rest,
     * the chooser is paid alone through noCombine.
     */
    public static void showPayBalanceCombineFragment(FragmentActivity activity, IPayChooser chooser, Runnable noCombine) {
        if (PayData.combineCardInfos == null) {
            ArrayList<PayCard> cards = new ArrayList<>();
            if (BaseData.cardInfos != null) {
                for (Object card : BaseData.cardInfos) {
                    if (card instanceof PayCard && ((PayCard) card).isUsable()) {
                        cards.add((PayCard) card);
                    }
                }
            }
            PayData.combineCardInfos = cards;
        }
        if (TextUtils.isEmpty(PayData.combineQuickPayId) && !PayData.combineCardInfos.isEmpty()) {
            PayData.combineQuickPayId = PayData.combineCardInfos.get(0).getBankQuickPayId();
        }
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            updatePayBalanceCombineFragment(activity, null);
        } else if (noCombine != null) {
            noCombine.run();
        }
    }

    /**
     * Asks the split amounts of the current combination, then opens its verify steps. after, when
     * given, runs once the amounts are in instead.
     */
    public static void updatePayBalanceCombineFragment(FragmentActivity activity, Runnable after) {
        new EpayAmountBiz().execute(activity, PayData.nowPayChooser, new NetCallback<GetPayAmount>() {
            @Override
            public void success(FragmentActivity act, GetPayAmount amount) {
                if (amount != null) {
                    amount.initAmountData();
                }
                if (after != null) {
                    after.run();
                } else if (act instanceof PayingActivity) {
                    ((PayingActivity) act).showBalanceCombineVerifyFragment();
                }
            }
        });
    }
}
