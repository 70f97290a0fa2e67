/*
 * What may pay the rest of a balance combine pay: the combinable cards, and the account balance
 * when the wallet balance is combined. The one in use carries a tick.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;

public class PayBalanceCombineChooserAdapter extends PayChooserAdapter {

    public PayBalanceCombineChooserAdapter(Context context) {
        super(context);
    }

    @Override
    public void refreshData() {
        items.clear();
        if (PayData.combineBalanceInfo != null) {
            items.add(PayData.combineBalanceInfo);
        }
        if (PayData.combineCardInfos != null) {
            items.addAll(PayData.combineCardInfos);
        }
        notifyDataSetChanged();
    }

    @Override
    protected boolean isSelected(IPayChooser chooser) {
        if (chooser instanceof Card) {
            return TextUtils.equals(((Card) chooser).getBankQuickPayId(), PayData.combineQuickPayId);
        }
        return chooser instanceof BalanceInfo && TextUtils.isEmpty(PayData.combineQuickPayId);
    }
}
