/*
 * The chooser's list of pay methods that cannot pay this order, greyed and not choosable.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;

import com.netease.epay.sdk.base.model.IPayChooser;

public class PayUnusableChooserAdapter extends PayChooserAdapter {

    public PayUnusableChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean accept(IPayChooser chooser) {
        return !chooser.isUsable();
    }

    @Override
    protected boolean isSelected(IPayChooser chooser) {
        return false;
    }
}
