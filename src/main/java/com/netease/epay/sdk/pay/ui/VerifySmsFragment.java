/*
 * SMS verification step of the payment flow. getInstance reads the shared PayData state to choose
 * the phone number, the quick-pay flag and the risk type, and stores them in the fragment
 * arguments. onCreateView creates the presenter that sendSms and verifySms delegate to, so both
 * only work once the view has been created. Before that they show an error toast and report the
 * missing presenter. Abort, title-bar switching and the no-SMS hint all follow the current
 * verification item.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.presenter.EpayVerifySmsPresenter;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

public class VerifySmsFragment extends RiskSmsFragment {

    private EpayVerifySmsPresenter mPresenter;

    /**
     * The mobile number starts as the account mobile. It is replaced by the chosen card's mobile
     * when a card pays directly or inside a balance combine. Finally it is replaced by the masked
     * mobile of the current verify policy when that one is non-empty.
     */
    public static VerifySmsFragment getInstance() {
        String mobile = BaseData.accountMobile;
        boolean isQuickPay = false;
        PayCard verifyCard = null;
        IPayChooser payChooser = PayData.nowPayChooser;
        if (payChooser instanceof PayCard) {
            verifyCard = (PayCard) payChooser;
        } else {
            if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
                verifyCard = PayData.getCombineCardInfo();
            }
        }
        if (verifyCard != null) {
            mobile = verifyCard.getMobilePhone();
            // isQuickPay is true only when a card was found, even if the policy's masked mobile
            // later overrides that card's number.
            isQuickPay = true;
        }
        // 更换验证方式后，使用最新的验证方式对应的手机号，如果有的话
        BaseVerifyPolicy verifyItem = PayData.getNowVerifyPolicy();
        if (verifyItem != null && verifyItem.baseItemRelateInfo != null && !TextUtils.isEmpty(verifyItem.baseItemRelateInfo.maskMobile)) {
            mobile = verifyItem.baseItemRelateInfo.maskMobile;
        }

        VerifySmsFragment verifySmsFragment = new VerifySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("epaysdk_sms_isquickpaymobile", isQuickPay);
        bundle.putString("epaysdk_sms_mobile", mobile);

        // The three plain SMS items use the sms risk type, and every other item, including a null
        // one, falls through to sms_mobile_vvc.
        if ("SMS".equals(PayData.nowBaseVerifyItem) || "MOBILE_SMS".equals(PayData.nowBaseVerifyItem)
                || "QUICK_PAY_SMS".equals(PayData.nowBaseVerifyItem)) {
            bundle.putString("epaysdk_sms_riskType", "sms");
        } else {
            bundle.putString("epaysdk_sms_riskType", "sms_mobile_vvc");
        }

        verifySmsFragment.setArguments(bundle);
        return verifySmsFragment;
    }

    @Override
    protected void abortRisk() {
        // This follows the same exit rule as the short-password step: combined balance payments go
        // back to the combine screen, and otherwise the host's current payment page is shown.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        } else if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).gotoCurrentPayFragment();
        }
    }

    @Override
    public void sendSms() {
        if (mPresenter != null) {
            mPresenter.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP1963", "VerifySmsFragment presenter is null");
        }
    }

    @Override
    protected void setNoSmsType() {
        // super runs first so that a verification item not matched below keeps the no-SMS type the
        // parent set.
        super.setNoSmsType();

        //根据当前验证方式设置短信不可用的提示类型
        if ("QUICK_PAY_SMS".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(2);
        } else if ("MOBILE_SMS".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(1);
        } else if ("QUICK_PAY_VVC".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(8);
        } else if ("MOBILE_VVC".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(7);
        }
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

    @Override
    protected void verifySms(String smsCode) {
        if (mPresenter != null) {
            mPresenter.verifySms(smsCode);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP1962", "VerifySmsFragment presenter is null");
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh presenter is built on every view creation, before the parent layout is inflated,
        // so sendSms and verifySms find it once the screen exists.
        mPresenter = new EpayVerifySmsPresenter(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
