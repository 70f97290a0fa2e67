/*
 * Drives the main pay flow from a JSON parameter object. The constructor copies options into
 * fields and also writes shared static state on BaseData and PayData, such as payType and
 * mainAccountId. start opens either an H5 page or a native page. deal runs when the flow ends: it
 * restores the cookie and order saved in start, optionally routes to the switchAccount controller,
 * and folds the result into a JSON object. It then either exits the SDK or hands that object to
 * the callback. Other code reaches the live instance through ControllerRouter under "pay", as
 * addPasswordFreePayInfo does.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.SetCookieAccountBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayController extends BaseController {

    public String h5PayUrl;
    public String quickPayId;
    public boolean isShowPaymentDetail;
    public boolean isFakeUnion;
    private boolean isCreditPay;
    public String attach;
    public String payMethodJson;
    public String payAmountJson;
    public boolean bindAccount;
    public String bankStyleId;
    public String bankId;
    public boolean supportGateSign;
    public int isSupportPasswdFreePay;
    public boolean isSupportPay;

    public boolean allowByPasswdFree;
    public boolean selectedOpenPasswordFreeButton;
    public boolean isPasswordFreePayGuideShown;
    public JSONArray defaultPaySequence;// 免密默认支付方式
    public String quotaCode;
    private boolean shouldAutoPopCheckoutPage;
    private boolean isClickedOneClickAddCard; // 记录用户是否点击一键加卡

    private String pendingPayData;
    public boolean supportSwitchAccount;
    public boolean foceToPayChooser;// 强制收银台支付
    public boolean isScanPay;

    /**
     * 是否强制进入添卡页绑定新卡
     */
    public boolean forceToAddCardPay;

    /**
     * 是否实时检测是否需要免密
     */
    public boolean isValidateFreePay;
    public boolean isSecondPayGuide;
    public boolean isFromPasswdFreePay;

    public boolean interceptToast;
    public boolean hasSwitchAccount;
    public boolean balanceCombinePay;
    public boolean isMerChantEwalletObj;

    public String merchantSelectedQuickPayId; // 选中的具体quickPayId
    public String merchantSelectedPayMethod; // 选中的支付方式：quickpay、addNewCardPay或balance

    public PayController(JSONObject param, ControllerCallback cb) {
        super(param, cb);
        h5PayUrl = param.optString("h5PayUrl");

        quickPayId = param.optString("quickPayId");

        isShowPaymentDetail = param.optBoolean("isShowPaymentDetail");

        isFakeUnion = param.optBoolean("isFakeUnion");
        isCreditPay = param.optBoolean("isCreditPay", false);
        attach = param.optString("attach");
        payMethodJson = param.optString("payMethodJson");
        payAmountJson = param.optString("payAmountJson");
        bankStyleId = param.optString("bankStyleId");
        bankId = param.optString("bankId");
        supportGateSign = param.optBoolean("supportGateSign");
        // The flag is always set to 1 and is never read from the parameters.
        isSupportPasswdFreePay = 1;
        isSupportPay = param.optBoolean("isSupportPay", true);
        shouldAutoPopCheckoutPage = param.optBoolean("shouldAutoPopCheckoutPage", false);
        forceToAddCardPay = param.optBoolean("forceToAddCardPay", false);
        // checkSwitchAccount reads quickPayId and payMethodJson, so this call must stay after both
        // are assigned; earlier, both would still be null, which counts as empty and would allow
        // switching.
        supportSwitchAccount = checkSwitchAccount(param.optBoolean("supportSwitchAccount", true));
        foceToPayChooser = param.optBoolean("switchMethodPay", false);
        bindAccount = param.optBoolean("bindAccount", false);
        // A static, so the value persists across controller instances until PayData changes it
        // again.
        PayData.openAutoRenewalSilent = param.optBoolean("openAutoRenewalSilent", false);
        isValidateFreePay = param.optBoolean("isValidateFreePay", false);
        isScanPay = param.optBoolean("isScanPay", false);
        isFromPasswdFreePay = param.optBoolean("isFromPasswdFreePay", false);
        balanceCombinePay = param.optBoolean("balanceCombinePay", false);
        isMerChantEwalletObj = getBus().isMerChantEwallet();

        PayData.mainAccountId = getBus().accountId;

        // Credit pay takes precedence over one-click add-card; when neither applies,
        // BaseData.payType keeps whatever value it already had.
        if (isCreditPay) {
            BaseData.payType = "installment";
        } else if (!TextUtils.isEmpty(bankStyleId) && supportGateSign) {
            BaseData.payType = "oneClickAddCardPay";
        }

        // The assignment copies quickPayId into merchantSelectedQuickPayId before it is tested.
        // For example, an empty quickPayId with business type 802 gives "addNewCardPay"; an empty
        // quickPayId with any other type gives "balance".
        if (!TextUtils.isEmpty(merchantSelectedQuickPayId = quickPayId)) {
            merchantSelectedPayMethod = "quickpay";
        } else {
            if (CoreData.biz.type() == 802) {
                merchantSelectedPayMethod = "addNewCardPay";
            } else {
                merchantSelectedPayMethod = "balance";
            }
        }
    }

    /**
     * Does nothing when no pay controller is registered. When both flags are set, the sequence and
     * quota keys are written twice with the same values, plus selectedOpenPasswordFreeButton=true.
     */
    public static void addPasswordFreePayInfo(JSONObject jo) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            if (payController.allowByPasswdFree) {
                LogicUtil.jsonPut(jo, "defaultPaySequence", payController.defaultPaySequence);
                LogicUtil.jsonPut(jo, "quotaCode", payController.quotaCode);
            }
            if (payController.selectedOpenPasswordFreeButton) {
                LogicUtil.jsonPut(jo, "selectedOpenPasswordFreeButton", Boolean.TRUE);
                LogicUtil.jsonPut(jo, "defaultPaySequence", payController.defaultPaySequence);
                LogicUtil.jsonPut(jo, "quotaCode", payController.quotaCode);
            }
        }
    }

    // 仅在开关打开、未指定quickPayId和payMethodJson且业务类型不是802时支持切换账号
    private boolean checkSwitchAccount(boolean remoteSwitch) {
        return remoteSwitch
                && TextUtils.isEmpty(quickPayId)
                && CoreData.biz.type() != 802
                && TextUtils.isEmpty(payMethodJson);
    }

    public void gotoPayingOrOrder(Context context) {
        // The order detail page is shown only when requested and the merchant is not an e-wallet
        // one; every other case goes straight to the paying page.
        if (isShowPaymentDetail && isMerChantEwalletObj == false) {
            JumpUtil.go2Activity(context, OrderInfoActivity.class, null);
        } else {
            PayingActivity.startActivity(context);
        }
    }

    public void gotoH5(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // For scan pay, isScanPay=1 is added to the URL handed to WebActivity.
        intent.putExtra("WebActivity_h5PostUrl", isScanPay ? LogicUtil.addUrlParam(url, "isScanPay", "1") : url);
        context.startActivity(intent);

    }

    @Override
    public void deal(final BaseEvent event) {
        // Restores the cookie and order id saved in start and clears the current account. For H5
        // invocations it also re-sends the account cookie, ignoring the response.
        if (bindAccount) {
            BaseData.getBus().epayCookie = BaseData.getBus().originEpayCookie;
            BaseData.getBus().orderId = BaseData.getBus().originOrderId;
            BaseData.currentAccountId = null;
            if (BaseData.invokeByH5) {
                new SetCookieAccountBiz().execute(event.activity, new NetCallback() {
                    @Override
                    public void success(FragmentActivity context, Object object) {

                    }
                });
            }
        }

        // An OR keeps the flag sticky: once any pay sets needValidateFree, later ones never clear
        // it here.
        BaseData.needValidateFree = BaseData.needValidateFree || supportNowValidateFreePay();
        BaseData.couponScene = null;
        BaseData.queryRetentionCouponFlag = false;

        pendingPayData = null;

        if (!event.isSuccess) {
            // A failed pay that still has a pending fingerprint request deletes the stored
            // fingerprint token.
            if (PayData.todoFingerRequest != null) {
                FingerPrintHelper.deleteToken(event.activity);
            }
        } else {
            PayCrossModuleData.isOnlyAddCardSucc = false;
        }

        // Notifies the account-switch controller of the outcome; its result callback is empty.
        if (supportSwitchAccount) {
            JSONObject accountJo = new JSONObject();
            LogicUtil.jsonPut(accountJo, "mainAccountId", PayData.mainAccountId);
            LogicUtil.jsonPut(accountJo, "businessType", 1);
            LogicUtil.jsonPut(accountJo, "isPaySuccess", event.isSuccess);
            ControllerRouter.route("switchAccount", event.activity, accountJo, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                }
            });
        }

        // A pay from an account switched to in the cashier gives the bus back to the caller's
        // account, cookie and order once the switch was told of the outcome.
        if (!TextUtils.equals(PayData.mainAccountId, BaseData.getBus().accountId)) {
            BaseData.getBus().accountId = PayData.mainAccountId;
            BaseData.getBus().epayCookie = BaseData.getBus().originEpayCookie;
            BaseData.getBus().orderId = BaseData.getBus().originOrderId;
        }

        // Reuses event.obj when present, which must then be a JSONObject; its biztype,
        // isPaySuccess, code, msg and orderId keys are overwritten with the current values.
        JSONObject jo = event.obj == null ? new JSONObject() : (JSONObject) event.obj;
        LogicUtil.jsonPut(jo, "biztype", CoreData.biz.type());
        LogicUtil.jsonPut(jo, "isPaySuccess", event.isSuccess);
        LogicUtil.jsonPut(jo, "code", event.code);
        LogicUtil.jsonPut(jo, "msg", event.msg);
        LogicUtil.jsonPut(jo, "orderId", BaseData.getBus().orderId);
        event.obj = jo;
        // Without a callback the SDK exits directly; otherwise the result goes to the callback and
        // the event's activity is finished.
        if (callback == null) {
            exitSDK(event);
        } else {
            finishPay(event);
        }
    }

    private void finishPay(BaseEvent event) {
        if (callback != null) {
            // When called from deal, event.obj was just set, so the first branch is the one taken
            // there.
            exitByCallBack(event.obj != null ? new ControllerResult(event) : new ControllerResult(event.code, event.msg, null, null));
        }
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared PayData state when the controller is destroyed, so no later pay sees
        // this one's data.
        PayData.resetData();
        LogUtil.i("pay ctrl onDestroy");
    }

    public boolean isClickedOneClickAddCard() {
        return isClickedOneClickAddCard;
    }

    public void recordOneClickAddCardClick() {
        this.isClickedOneClickAddCard = true;
    }

    public static boolean isFingerPrintAvailable() {
        // True only when fingerprint pay is open and settable and the one-time fingerprint use has
        // not been taken.
        return !PayData.isUseFingerprintOnce && PayData.isOpenFingerprintPay && PayData.isCanSetFingerprintPay;
    }

    public String getPendingPayData() {
        return pendingPayData;
    }

    public void setPendingPayData(String pendingPayData) {
        this.pendingPayData = pendingPayData;
    }

    public void setSelectedOpenPasswordFreeButton(boolean selectedOpenPasswordFreeButton) {
        this.selectedOpenPasswordFreeButton = selectedOpenPasswordFreeButton;
        // Turning the button on sets the coupon scene to "passwordFreeOpenOrPay"; turning it off
        // clears it. deal also clears it at the end of each pay.
        if (selectedOpenPasswordFreeButton) {
            BaseData.couponScene = "passwordFreeOpenOrPay";
        } else {
            BaseData.couponScene = null;
        }
    }

    public boolean shouldAutoPopCheckoutPage() {
        return shouldAutoPopCheckoutPage;
    }

    public boolean isScanPay() {
        return this.isScanPay;
    }


    public boolean supportNowValidateFreePay() {
        IPayChooser nowPayChooser = PayData.nowPayChooser;

        // True only when the current chooser is a balance, card or wallet-balance chooser and no
        // verify item list has been loaded.
        return (nowPayChooser instanceof BalanceInfo || nowPayChooser instanceof Card || nowPayChooser instanceof HomeData.WalletBalanceInfo)
                && (PayData.baseVerifyItemList == null);
    }

    @Override
    public void start(Context context) {
        // Saves this pay's order and cookie so deal can restore them after an account change; for
        // a bind-account pay whose bus has no cookie, the EPAY_SESS cookie is read from storage.
        BaseData.getBus().originOrderId = BaseData.getBus().orderId;
        BaseData.getBus().originEpayCookie = BaseData.getBus().epayCookie;
        if (bindAccount && TextUtils.isEmpty(BaseData.getBus().originEpayCookie)) {
            BaseData.getBus().originEpayCookie = CookieUtil.readEpayCookie(context, "EPAY_SESS");
        }

        if (!TextUtils.isEmpty(h5PayUrl)) {
            gotoH5(context, h5PayUrl);
        } else {
            gotoPayingOrOrder(context);
        }
    }

}
