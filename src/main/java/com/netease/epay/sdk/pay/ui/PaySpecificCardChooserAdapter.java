/*
 * The chooser's list of banks whose new card may be added to pay this order (PayData's specific
 * cards).
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;

public class PaySpecificCardChooserAdapter extends PayChooserAdapter {

    public PaySpecificCardChooserAdapter(Context context) {
        super(context);
    }

    @Override
    public void refreshData() {
        items.clear();
        if (PayData.specificCardInfos != null) {
            items.addAll(PayData.specificCardInfos);
        }
        notifyDataSetChanged();
    }

    @Override
    protected boolean isSelected(IPayChooser chooser) {
        return false;
    }
}
