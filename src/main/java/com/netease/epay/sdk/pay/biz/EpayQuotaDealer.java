/*
 * Turns a failed pay response whose retcode signals a quota or payment-method problem into a
 * two-button dialog. During installment payment it instead shows a toast and hands the response to
 * the pay controller. deal picks one of three callback shapes by retcode. Each one shows retdesc
 * and offers face verification, a change of payment method, or a failure report to the pay
 * controller. Most exits finish the current activity and start PayingActivity again, first
 * resetting the global biz type. The quickPayId given at construction is copied onto the pay
 * controller after a limit raise, so the retry keeps the same card.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class EpayQuotaDealer {

    /**
     * Null when the no-arg constructor is used; then the isEmpty check leaves the controller's own
     * quickPayId untouched.
     */
    private String quickPayId;

    public EpayQuotaDealer(String quickPayId) {
        this.quickPayId = quickPayId;
    }

    public EpayQuotaDealer() {
    }

    /**
     * Writes the global CoreData.biz, so every later screen sees BIZ_Epay; any type other than 802
     * is left as it is.
     */
    private void setBizTypeAddCardPay2Pay() {
        //把addcard支付恢复成普通支付
        if (CoreData.biz.type() == 802)
            CoreData.biz = BizType.BIZ_Epay;
    }

    /**
     * Returns true when the retcode is one it knows and a dialog or installment hand-off was
     * started. Returns false for null arguments (after a Sentry report) or for any other retcode,
     * leaving the caller to handle the response.
     */
    public boolean deal(NewBaseResponse newBaseResponse, FragmentActivity activity) {
        if (newBaseResponse == null || activity == null) {
            ExceptionUtil.uploadSentry("EP1904_P", "支付失败，内部参数错误");
            return false;
        }

        TwoButtonMessageFragment.ITwoBtnFragCallback echeckCallback = null;

        // Only this branch overrides getLeft, giving the dialog a change-method label on the left
        // and a raise-limit label on the right; the other branches set only the right label.
        if ("017109".equals(newBaseResponse.retcode)) {  //被限额，且可以修改额度
            echeckCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getLeft() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getMsg() {
                    return newBaseResponse.retdesc;
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_up_limit);
                }

                @Override
                public void leftClick() {
                    // Inside PayingActivity the chooser fragment opens in place. Elsewhere the biz
                    // type is reset before the activity is finished, so the restarted
                    // PayingActivity does not keep running as add-card payment.
                    if (activity instanceof PayingActivity) {
                        PayChooserFragment.showPayChooserFragment(activity);
                    } else {
                        setBizTypeAddCardPay2Pay();
                        activity.finish();
                        PayingActivity.startActivity(activity);
                    }
                }

                @Override
                public void rightClick() {

                    // Routes to the face controller with the promote_limit scene. The callback
                    // never reads controllerResult, so success and failure both lead to restarting
                    // PayingActivity.
                    ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult controllerResult) {

                            // The pay controller is looked up only after face verification
                            // returns; if it is no longer registered, quickPayId is simply not
                            // passed on.
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                if (!TextUtils.isEmpty(quickPayId))
                                    payController.quickPayId = quickPayId;
                            }

                            setBizTypeAddCardPay2Pay();
                            activity.finish();
                            PayingActivity.startActivity(activity);

                        }
                    });
                }
            };
        } else if ("017110".equals(newBaseResponse.retcode) || "017111".equals(newBaseResponse.retcode) ||
                ErrorConstant.changeBankList.contains(newBaseResponse.retcode) ||
                ErrorConstant.changeBankNeedUpdateList.contains(newBaseResponse.retcode)) {  //需要更换支付方式

            // Covers 017110, 017111 and both change-bank lists. The left button gives up on this
            // payment and reports the retcode; the right one reopens method selection.
            echeckCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getMsg() {
                    return newBaseResponse.retdesc;
                }

                @Override
                public void leftClick() {
                    // The activity is finished first, then the retcode and retdesc go to the pay
                    // controller as a BaseEvent; with no controller registered they go straight to
                    // ExitUtil.failCallback.
                    activity.finish();
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null)
                        payController.deal(new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, activity));
                    else
                        ExitUtil.failCallback(newBaseResponse.retcode, newBaseResponse.retdesc);
                }

                @Override
                public void rightClick() {
                    if (activity instanceof PayingActivity) {
                        // For codes in changeBankNeedUpdateList the page is rebuilt:
                        // foceToPayChooser is set on the controller before PayingActivity starts
                        // again. Other codes only show the chooser fragment over the current page.
                        if (ErrorConstant.changeBankNeedUpdateList.contains(newBaseResponse.retcode)) {
                            activity.finish();

                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null)
                                payController.foceToPayChooser = true;

                            //直接跳转收银台
                            PayingActivity.startActivity(activity);
                        } else {
                            PayChooserFragment.showPayChooserFragment(activity);
                        }
                    } else {
                        // Outside PayingActivity the activity is always finished and
                        // PayingActivity restarted; the flag is set only for the need-update
                        // codes.
                        setBizTypeAddCardPay2Pay();
                        activity.finish();

                        //强制选择支付方式
                        if (ErrorConstant.changeBankNeedUpdateList.contains(newBaseResponse.retcode)) {

                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null)
                                payController.foceToPayChooser = true;

                        }


                        PayingActivity.startActivity(activity);
                    }
                }
            };
        } else if ("017130".equals(newBaseResponse.retcode)) {
            // 017130 leads to face verification. Unlike the first branch, its face callback does
            // not copy quickPayId onto the controller.
            echeckCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_face_verify);
                }

                @Override
                public String getMsg() {
                    return newBaseResponse.retdesc;
                }

                @Override
                public void leftClick() {
                    activity.finish();

                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null)
                        payController.deal(new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, activity));
                    else
                        ExitUtil.failCallback(newBaseResponse.retcode, newBaseResponse.retdesc);
                }

                @Override
                public void rightClick() {

                    // Any face result, failure included, closes the activity and restarts
                    // PayingActivity.
                    ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult controllerResult) {
                            setBizTypeAddCardPay2Pay();
                            activity.finish();
                            PayingActivity.startActivity(activity);
                        }
                    });

                }
            };
        }

        if (echeckCallback != null) {
            //分期支付时不弹框，直接提示并交给支付控制器处理
            PayController controller = (PayController) ControllerRouter.getController("pay");
            // In installment payment every known code except 017130 skips the dialog: retdesc is
            // toasted and the whole response goes to the pay controller. 017130 still gets its
            // dialog, as does every code when no pay controller is registered.
            if (controller != null && "installment".equals(BaseData.payType) && !"017130".equals(newBaseResponse.retcode)) {
                ToastUtil.show(activity, newBaseResponse.retdesc);
                controller.deal(new BaseEvent(newBaseResponse, activity));
            } else {
                LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(echeckCallback), activity);
            }
            return true;
        }
        return false;
    }


}
