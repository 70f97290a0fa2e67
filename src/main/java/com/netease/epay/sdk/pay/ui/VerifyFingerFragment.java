/*
 * Fingerprint verification step of the pay flow, built on RiskFpFragment, that sends its results
 * and verification switches to a PayingActivity host. Its own cancelFingerPrint is empty, so the
 * fingerprint sensor is cancelled only where the parent method is called directly: in abortRisk
 * and before a title-bar switch.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;

public class VerifyFingerFragment extends RiskFpFragment {

    public static VerifyFingerFragment newInstance() {
        return new VerifyFingerFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's switch-to-password button is hidden. INVISIBLE keeps its layout space.
        bntSwitchPwd.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar, targetVerify -> {
                // The sensor is cancelled through the parent before switching, because this
                // class's own cancelFingerPrint does nothing.
                super.cancelFingerPrint();
                ((PayingActivity) getActivity()).switchVerifyItem(targetVerify, true);
            });
        }
    }

    @Override
    protected void useShortPwdVerfiy() {
        // The flag is set before switching. The null target with isContinueUse true is left to the
        // presenter to handle.
        PayData.isUseFingerprintOnce = true;
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null, true);
        } else {
            // A host that is not PayingActivity cannot switch, so the error is reported as EP1965
            // and a toast is shown.
            ExceptionUtil.uploadSentry("EP1965", "指纹支付切换验证项失败");
            ToastUtil.show(getActivity(), "出错了");
        }

        // Authentication is stopped in both branches, after the switch has been requested.
        fingerPrintHelper.stopAuthenticate();
    }

    @Override
    protected void abortRisk() {
        super.cancelFingerPrint();  //点击abort退回页面时，取消指纹感应
        // Combine payments go back to the balance-combine fragment; other payments go back to the
        // current pay fragment.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        } else if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).gotoCurrentPayFragment();
        }
    }

    @Override
    protected void cancelFingerPrint() {
        //留空，只在abortRisk和切换验证项时调用父类实现取消指纹
    }

    @Override
    public boolean handleInputCompleted(String pwd) {
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, pwd);
        }
        return true;
    }
}
