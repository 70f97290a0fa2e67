/*
 * Presenter behind the pay fragment: it builds the payment table config, runs a local phone check
 * for the current payment method, then hands the config to the fragment to draw. A close click
 * goes through a retain check before exiting. Exiting either opens the bind-account page, reports
 * a user abort to the pay controller, or just finishes the activity. A selector click opens the
 * payment chooser, with a short delay when a password or SMS fragment is showing.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.PayTableShowConfigHelper;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.biz.LocalPhoneChecker;
import com.netease.epay.sdk.pay.ui.PayBindAccountFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayUiHelper;

import java.math.BigDecimal;

public class EpayPayFragPresenter implements PayFragment.IPayPresenter {

    private final SdkActivity activity;
    PayFragment frag;

    public EpayPayFragPresenter(PayFragment frag) {
        this.frag = frag;
        // The activity is read once, here, and kept; the cast requires the fragment's host to be
        // an SdkActivity.
        activity = (SdkActivity) ((SdkFragment) frag).getActivity();
    }

    @Override
    public void closeClick() {
        // The retain check is told whether the order has no coupon description, and exitPay is
        // passed to it as the callback rather than called directly.
        PayRetainHelper.check(activity, TextUtils.isEmpty(BaseData.orderCouponDesc), this::exitPay);
    }

    private void exitPay() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        // With no "pay" controller registered there is nothing to report to, so the close does
        // nothing.
        if (controller == null) {
            return;
        }
        if (controller.bindAccount && PayData.checkBindMobileInfo != null) {
            PayBindAccountFragment.showPayBindAccountFragment(activity);
        } else {
            // USER_ABORT goes to the controller only when the checkout page won't pop up on its
            // own and this isn't a scan payment; otherwise the activity simply finishes.
            if (!controller.shouldAutoPopCheckoutPage() && !controller.isScanPay()) {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, activity));
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void initView(View view) {
        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        params.activity = activity;
        // calculate fills params.config, which is then used by the phone check, the switch-account
        // wrap and the fragment, in that order.
        PayTableShowConfigHelper.calculate(params);
        checkLocalPhone(params.config);
        PayUiHelper.wrapSwitchAccountConfig(activity, params.config);
        frag.initView(view, params.config);
    }

    @Override
    public void selectorClick() {
        if (!(frag instanceof PayPwdFragment) && !(frag instanceof PaySmsFragment)) {
            PayChooserFragment.showPayChooserFragment(activity);
        } else {
            // The keyboard is hidden first and the chooser shown 100 ms later, so the chooser does
            // not open while the keyboard is still closing.
            LogicUtil.hideSoftInput(activity);
            UIDispatcher.runOnUiThread(null, new Runnable() {
                @Override
                public void run() {
                    PayChooserFragment.showPayChooserFragment(activity);
                }
            }, 100);
        }
    }

    private void checkLocalPhone(PayTableShowConfig payTableShowConfig) {
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        String payAccountType = null;
        String defaultValue = null;
        // Cards also pass their quick-pay id as the default value; an unmatched chooser type
        // leaves both values null, and the checker is still called.
        if (nowPayChooser instanceof PayCard) {
            payAccountType = "quickpay";
            defaultValue = ((PayCard) nowPayChooser).getBankQuickPayId();
        } else if (nowPayChooser instanceof BalanceInfo) {
            // a balance payment with nothing left to pay needs no phone check
            if (payTableShowConfig == null || payTableShowConfig.realPayAmount == null || payTableShowConfig.realPayAmount.compareTo(BigDecimal.ZERO) != 0) {
                // compareTo ignores scale, so a realPayAmount of 0.00 counts as zero and leaves
                // the type null; a null config or amount still counts as balance.
                payAccountType = "balance";
            }
        } else if (nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            payAccountType = "passwdFreePay";
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            payAccountType = "walletBalance";
        }

        LocalPhoneChecker helper = new LocalPhoneChecker(activity);
        helper.check(payAccountType, defaultValue);
    }
}
