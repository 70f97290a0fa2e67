/*
 * Asked before the bind-account list when the server wants the payer's consent
 * (CheckBindMobileInfo.needAuth): agreeing shows the list of accounts, refusing ends the pay as
 * the payer's abort.
 */
package com.netease.epay.sdk.pay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

/**
 * Not a fragment itself: it holds only a static helper that shows a two-button message in the
 * given activity.
 */
public class PayBindAccountAuthFragment {

    /**
     * The activity is final because both button callbacks use it after this method returns.
     */
    public static void showPayBindAccountAuthFragment(final FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return "该手机号已关联其他支付账号，授权后可使用其账号支付";
            }

            @Override
            public String getLeft() {
                return "取消";
            }

            @Override
            public String getRight() {
                return "授权";
            }

            // Cancel ends the whole pay as the user's abort through the "pay" controller; if that
            // controller cannot be found, the tap does nothing more.
            @Override
            public void leftClick() {
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if (controller != null) {
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, activity));
                }
            }

            // Consent opens the bind-account list in the same activity.
            @Override
            public void rightClick() {
                PayBindAccountFragment.showPayBindAccountFragment(activity);
            }
        }), activity);
    }
}
