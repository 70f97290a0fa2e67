/*
 * Long-password verification step of the pay flow, built on RiskLongPwdFragment. It sends
 * title-bar switches, aborts and the entered password to a PayingActivity host in the same way as
 * the fingerprint step, but without any sensor handling.
 */
package com.netease.epay.sdk.pay.ui;

import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;

public class VerifyPwdFragment extends RiskLongPwdFragment {

    public static VerifyPwdFragment newInstance() {
        return new VerifyPwdFragment();
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        // The switch keeps isContinueUse true and needs a PayingActivity host; otherwise the
        // change control is not set up.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar,
                    targetVerify -> ((PayingActivity) getActivity()).switchVerifyItem(targetVerify, true));
        }
    }

    @Override
    protected void abortRisk() {
        // Combine payments return to the balance-combine fragment; otherwise a PayingActivity host
        // shows its current pay fragment.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        } else if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).gotoCurrentPayFragment();
        }
    }

    @Override
    public boolean handleInputCompleted(String pwd) {
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, pwd);
        }
        return true;
    }
}
