/*
 * Short-password verification step of the payment flow. A completed password goes to the hosting
 * PayingActivity for verification. Abort returns to the balance-combine screen or the current
 * payment page, and the title bar gains a switch-verification action. Each activity call is
 * skipped when the host is not a PayingActivity.
 */
package com.netease.epay.sdk.pay.ui;

import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;

public class VerifyShortyFragment extends RiskShortPwdFragment {

    public static VerifyShortyFragment newInstance() {
        return new VerifyShortyFragment();
    }

    @Override
    protected void abortRisk() {
        // Combined balance payments are checked first, so they return to the combine screen even
        // when the host is a PayingActivity.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        } else if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).gotoCurrentPayFragment();
        }
    }

    @Override
    public boolean handleInputCompleted(String shortyPwd) {
        //下一步，验密
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, shortyPwd);
        }
        return true;
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar, item -> {
                ((PayingActivity) getActivity()).switchVerifyItem(item, true);
            });
        }
    }
}
