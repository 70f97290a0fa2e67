/*
 * Runs the payment flow. On creation and on each new intent it gets the "pay" controller and, if
 * needed, first loads a combined wallet order. It then opens the balance-combine page, checks
 * whether a mobile number must be bound, tries an automatic account switch, or requests the home
 * page. Verification fragments call its public methods, which pass the call on to the
 * IPayingPresenter built in onCreateSdkActivity. Flow state lives in static PayData fields and in
 * PayController flags (isMerChantEwalletObj, isSecondPayGuide, hasSwitchAccount,
 * isValidateFreePay), which each step reads and clears. Back presses are offered first to
 * fragments implementing BackPressedListener.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.qconfig.SwitchAccountConfig;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.CheckBindMobileInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.register.RegisterActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayingActivity extends FragmentDialogActivity implements IPayPage {

    /**
     * This is null until onCreateSdkActivity. Some methods below check for null and others do not,
     * so those others need creation to have happened.
     */
    private IPayingPresenter presenter;
    /**
     * setPayingCardFromChosen sets this flag; nothing in this class resets it.
     */
    private boolean isPayingCardFromChosen = false;

    /**
     * A null context falls back to the current framework activity. CLEAR_TOP removes activities
     * above an existing PayingActivity in the task; whether that instance gets onNewIntent or is
     * recreated depends on its launch mode.
     */
    public static void startActivity(Context context) {
        if (context == null)
            context = FrameworkActivityManager.getInstance().currentActivity();
        Intent starter = new Intent(context, PayingActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        // The pay dialog background is applied only when the activity in front at creation time is
        // RegisterActivity.
        if (FrameworkActivityManager.getInstance().currentActivity() instanceof RegisterActivity) {
            setPayDialogBg();
        }
        // The presenter is built before init, so callbacks started by init find it already set.
        presenter = new EpayPayActvPresenter(this);
        // true marks the first launch. dealNeedAutoSwitchAccount allows an automatic account
        // switch only in that case.
        init(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(false);
    }

    private void init(boolean formCreate) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // Without the "pay" controller the flow cannot go on, so the SDK exits with FC1002.
        if (payController == null) {
            SdkExitKeeper.callExitFailed("FC1002", "SDK内部出现错误退出");
            return;
        }

        // The config is read once here, so the asynchronous callback below uses the same snapshot
        // that was read at the start.
        SwitchAccountConfig switchAccountConfig = SwitchAccountConfig.query();
        // The combined order is queried first. Success clears isMerChantEwalletObj so later init
        // calls skip the query. Failure is handed to the controller as a BaseEvent and the flow
        // stops there.
        if (payController.isMerChantEwalletObj) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void querySuccess() {
                    payController.isMerChantEwalletObj = false;
                    dealNeedAutoSwitchAccount(formCreate, switchAccountConfig);
                }

                @Override
                protected void queryFailed(NewBaseResponse poResponse) {
                    payController.deal(new BaseEvent(poResponse, PayingActivity.this));
                }

            }.query(PayingActivity.this, payController);
        } else
            dealNeedAutoSwitchAccount(formCreate, switchAccountConfig);
    }

    /**
     * Fragments are asked in the order the manager returns them. The first one that handles the
     * press stops the loop, and if none does, true is not returned.
     */
    private boolean interceptBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (int i = 0; fragments != null && fragments.size() > i; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackPressedListener) {
                if (((BackPressedListener) fragment).handleBackPressed())
                    return true;
            }
        }
        return false;
    }

    /**
     * Non-combine payments, the end of the second-cashier guide, and a forced chooser all take the
     * normal path. Any other combine payment goes straight to the balance-combine fragment. init
     * has already checked that the controller is non-null.
     */
    private void dealNeedAutoSwitchAccount(boolean fromCreate, SwitchAccountConfig switchAccountConfig) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        //合并支付直接跳到合并支付页面
        if (!(PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay())
                || payController.isSecondPayGuide || payController.foceToPayChooser) {
            //二次收银台指引结束
            payController.isSecondPayGuide = false;
            //check绑定手机号
            if (checkIfBindAccount(payController.bindAccount))
                return;
            // An automatic switch runs at most once per controller, because hasSwitchAccount is
            // set before the query starts. It also needs a first launch, controller support, quick
            // switch enabled in config, and URS login protection off. Any failed condition falls
            // through to the home page.
            if (!payController.hasSwitchAccount
                    && payController.supportSwitchAccount
                    && fromCreate
                    && switchAccountConfig.isEnableQuickSwitch()
                    && !DependencyGovernConfig.query().ursLoginProtectedOpen()) {
                payController.hasSwitchAccount = true;
                queryLastSuccessAccount();
            } else {
                queryHomePage();
            }
        } else
            PayCombineHelper.updatePayBalanceCombineFragment(this, null);
    }

    /**
     * Returns true to stop the caller once a request has started. Because the success path caches
     * the result in PayData.checkBindMobileInfo, the request is not repeated while that value is
     * set or while a pay method is already chosen.
     */
    private boolean checkIfBindAccount(boolean needBind) {
        if (needBind && PayData.nowPayChooser == null && PayData.checkBindMobileInfo == null) {
            checkBindMobileInfo();
            return true;
        }
        return false;
    }

    private void checkBindMobileInfo() {
        JSONObject object = new JsonBuilder().build();
        // payType is sent only for pre-authorisation; other pay types send the plain built object.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(object, "payType", BaseData.payType);
        }
        HttpClient.startRequest("check_to_bind_mobile_info.htm", object, false, this, new NetCallback<CheckBindMobileInfo>() {
            @Override
            public void success(FragmentActivity activity, CheckBindMobileInfo object) {
                // A null body is ignored, and neither bind page is opened.
                if (object == null) return;
                PayData.checkBindMobileInfo = object;
                // needAuth picks the bind page that includes an authentication step; otherwise the
                // plain bind page is shown.
                if (!object.needAuth) {
                    PayBindAccountFragment.showPayBindAccountFragment(PayingActivity.this);
                } else {
                    PayBindAccountAuthFragment.showPayBindAccountAuthFragment(PayingActivity.this);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse poResponse) {
                // Under H5 invocation the default failure handling runs first. Whenever the
                // controller exists, it then receives the failure as well.
                if (BaseData.invokeByH5) {
                    super.onUnhandledFail(activity, poResponse);
                }
                PayController payController = (PayController) ControllerRouter.getController("pay");
                if (payController != null) {
                    payController.deal(new BaseEvent(poResponse, PayingActivity.this));
                }
            }
        }, true);
    }

    private void queryHomePage() {
        new HomePageRequest(PayingActivity.this).execute();
    }

    /**
     * businessType 0 asks the switchAccount route for account history. A result whose obj is not a
     * JSONArray is treated as having no history.
     */
    private void queryLastSuccessAccount() {
        JSONObject data = new JSONObject();
        LogicUtil.jsonPut(data, "mainAccountId", PayData.mainAccountId);
        LogicUtil.jsonPut(data, "businessType", 0);
        ControllerRouter.route("switchAccount", this, data, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                JSONArray historyArray = null;
                if (controllerResult.obj instanceof JSONArray) {
                    historyArray = (JSONArray) controllerResult.obj;
                }
                tryAutoSwitch(historyArray);
            }
        });
    }

    /**
     * A null or empty history goes straight to the home page. Otherwise a switch permit is
     * queried, and only a switchable permit lets merge choose a target account.
     */
    private void tryAutoSwitch(JSONArray historyArray) {
        //没有最近登录账号，直接查homePage
        if (historyArray != null && historyArray.length() > 0)
            new QuerySwitchAccountPermit() {
                @Override
                protected void result(SwitchAccountPermit permit) {
                    JSONObject targetAccount = null;
                    if (permit != null && permit.switchable) {
                        targetAccount = merge(historyArray, permit);
                    }
                    // When merge finds no target, or the permit is missing or not switchable, no
                    // switch happens and the home page loads.
                    if (targetAccount == null) {
                        queryHomePage();
                    } else {
                        JSONObject data = new JSONObject();
                        LogicUtil.jsonPut(data, "mainAccountId", PayData.mainAccountId);
                        // businessType 4 asks for a switch to the merged target. The permit's SMS
                        // flag and nonce are passed along as isSupportSmsLogin and reRegisterSalt.
                        LogicUtil.jsonPut(data, "businessType", 4);
                        LogicUtil.jsonPut(data, "targetAccount", targetAccount);
                        LogicUtil.jsonPut(data, "isSupportSmsLogin", permit.smsUseable);
                        LogicUtil.jsonPut(data, "reRegisterSalt", permit.nonce);

                        ControllerRouter.route("switchAccount", PayingActivity.this, data, new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult controllerResult) {
                                //用户切换账号成功后，清除脱敏账号
                                if (controllerResult != null && controllerResult.isSuccess) {
                                    // Only a successful switch clears quickPayId. The home page is
                                    // requested after the switch whether it succeeded or not.
                                    PayController payController = (PayController) ControllerRouter.getController("pay");
                                    if (payController != null) {
                                        payController.quickPayId = null;
                                    }
                                }
                                queryHomePage();
                            }
                        });
                    }
                }
            }.query(PayingActivity.this);
        else
            queryHomePage();
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1001 relaunches this activity through startActivity, which runs init(false)
            // again by way of CLEAR_TOP. Other request codes are ignored.
            case 1001: {
                startActivity(this);
                break;
            }

        }
    }

    public void setPayingCardFromChosen() {
        isPayingCardFromChosen = true;
    }

    public boolean isPayingCardFromChosen() {
        return isPayingCardFromChosen;
    }

    public void showShortPwdFragment() {
        LogicUtil.showFragmentInActivity(PayShortyFragment.getInstance(), PayingActivity.this);
    }

    public void gotoFacePay() {
        // The call is passed on with fromShortPwd false. There is no null check, so it needs the
        // presenter from onCreateSdkActivity.
        presenter.gotoFacePay(false);
    }

    public void baseVerifyResult(JSONObject verify, String content) {
        if (presenter != null)
            presenter.baseVerifyResult(verify, content);
    }

    public void sendPayRequest(JSONObject verify) {
        if (presenter != null)
            presenter.sendPayRequest(verify);
    }

    public void switchVerifyItem(String targetVerifyItem, boolean isContinueUse) {
        if (presenter != null)
            presenter.switchVerifyItem(targetVerifyItem, isContinueUse);
    }

    public void finishCurrentVerify(String verifyType, JSONObject verify) {
        // Unlike the methods around it, this one and the two goto methods below do not check the
        // presenter for null.
        presenter.finishCurrentVerify(verifyType, verify);
    }

    public void setVerifyChangeVisible(FragmentTitleBar titleBar, EpayPayActvPresenter.VerifyChangeListener listener) {
        if (presenter != null)
            presenter.setVerifyChangeVisible(titleBar, listener);
    }

    public void showBalanceCombineVerifyFragment() {
        if (presenter != null)
            presenter.showBalanceCombineVerifyFragment();
    }

    public void gotoCurrentPayFragment() {
        presenter.gotoCurrentPayFragment();
    }

    public void gotoCurrentPayByQueryVerifyItem() {
        presenter.gotoCurrentPayByQueryVerifyItem();
    }

    /**
     * The free-pay flag is used once. It is cleared, then an order request with challengeType
     * "none" is sent directly instead of showing a verification fragment. Without the flag the
     * presenter shows the current pay fragment.
     */
    public void showCurrentPayFragment() {
        // 免密支付，com.netease.epay.sdk.pay.PayController#isValidateFreePay
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && payController.isValidateFreePay) {
            payController.isValidateFreePay = false;
            JSONObject verify = new JSONObject();
            LogicUtil.jsonPut(verify, "challengeType", "none");
            LogicUtil.jsonPut(verify, "bizType", "order");
            sendPayRequest(verify);
        } else presenter.showCurrentPayFragment();
    }

    @Override
    public String getControllerAction() {
        return "pay";
    }

    @Override
    public void onBackPressed() {
        if (!interceptBackPressed())
            super.onBackPressed();
    }


    /**
     * The presenter contract behind the public methods above; each method matches a forwarder in
     * PayingActivity.
     */
    public interface IPayingPresenter {
        void gotoFacePay(boolean fromShortPwd);

        void baseVerifyResult(JSONObject verifyResult, String app_safety_factor);

        void sendPayRequest(JSONObject verify);

        void switchVerifyItem(String targetVerifyItem, boolean isContinueUse);

        void finishCurrentVerify(String verifyType, JSONObject verify);

        void setVerifyChangeVisible(FragmentTitleBar titleBar, EpayPayActvPresenter.VerifyChangeListener listener);

        void showBalanceCombineVerifyFragment();

        void gotoCurrentPayFragment();

        void gotoCurrentPayByQueryVerifyItem();

        void showCurrentPayFragment();
    }

}
