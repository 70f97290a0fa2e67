/*
 * Runs a password-free payment for the current order and hands every outcome to the controller as
 * a BaseEvent. A remote demotion switch is checked first: when it is on, the user sees a toast and
 * the regular "pay" cashier runs instead. Otherwise an e-wallet combination order may be queried,
 * the "passwdFreePayUpgrade" route may run, and then passwd_free_pay.htm is posted with coupon,
 * retry and H5c parameters. A failed request can open an H5c fail-guide page, a native guide
 * dialog, a coupon retry dialog or the regular cashier. State is shared through the controller's
 * payFailGuideInfo, isMerChantEwalletObj and useH5cScene fields and through BaseData statics.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.PasswdFreePayDemotionConfig;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免密支付action
 */
public class PasswdFreePayAction extends AbsPreCheckAction {
    final PasswdFreePayController controller;

    public PasswdFreePayAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        // The same controller is passed to the base class, so both see one instance; passing any
        // controller that is not a PasswdFreePayController fails here with a ClassCastException.
        this.controller = (PasswdFreePayController) controller;
    }

    @Override
    public void execute() {
        startFreePay();
    }

    private void startFreePay() {

        // The demotion check comes before any query or request, so when the switch is on no
        // password-free call is made at all.
        if (isFreePayDemotion()) {
            return;
        }

        queryAndPay();
    }

    /**
     * Returns true only after the regular cashier has already been started, so the caller just
     * stops. An empty configured tip falls back to the default failure string resource.
     */
    private boolean isFreePayDemotion() {
        if (PasswdFreePayDemotionConfig.query().freePayDemotion()) {
            String freePayDemotionTips = PasswdFreePayDemotionConfig.query().getFreePayDemotionTips();
            showPayFailToastAndPay(TextUtils.isEmpty(freePayDemotionTips) ? act.getString(R.string.epaysdk_passwd_free_pay_fail) : freePayDemotionTips);
            return true;
        }
        return false;
    }

    /**
     * Falls back to the regular "pay" cashier, flagged with isFromPasswdFreePay. Whatever that
     * cashier returns is passed to this controller with isPasswdFreePay set to 0 in ev.obj.
     */
    private void startCommonPay() {
        JSONObject commonPayParam = new JSONObject();
        LogicUtil.jsonPut(commonPayParam, "isFromPasswdFreePay",true);
        ControllerRouter.route("pay", act, commonPayParam, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult rst) {
                BaseEvent ev = new BaseEvent(rst.code, rst.msg,act);
                JSONObject otherParams = new JSONObject();
                LogicUtil.jsonPut(otherParams, "isPasswdFreePay",0);
                ev.obj = otherParams;
                controller.deal(ev);
            }
        });
    }

    /**
     * Used both for the demotion switch and for a server answer of routeToDefaultCashier: a long
     * toast is shown first, then the regular cashier starts.
     */
    private void showPayFailToastAndPay(String msg) {
        ToastUtil.show(act, msg, Toast.LENGTH_LONG);
        startCommonPay();
    }

    private void queryAndPay() {

        boolean notNeedQuery = controller.payFailGuideInfo != null;

        // The combination query is skipped on a retry after a fail guide, in the open-and-pay
        // flow, or when the merchant e-wallet flag is already false. A successful query clears
        // that flag, so a later call on the same controller goes straight to startPay.
        if (notNeedQuery || controller.isOpenAndPay || !controller.isMerChantEwalletObj) {
            startPay(null);
        } else {
            new QueryCombinationEpayOrder() {
                @Override
                protected void querySuccess() {
                    controller.isMerChantEwalletObj = false;
                    startPay(null);
                }

                @Override
                protected void queryFailed(NewBaseResponse failResp) {
                    // A failed query ends the flow with the server's retcode and retdesc; no
                    // password-free request is sent.
                    controller.deal(new BaseEvent(failResp.retcode, failResp.retdesc,act));
                }
            }.query(act, controller);
        }
    }

    /**
     * repeatCallInfo is null on the first pass. It carries the server's repeatCallInfo when the
     * user chooses to continue after a coupon failure. When a fail guide is already set, the
     * upgrade route is skipped and the request is sent at once.
     */
    private void startPay(final JSONObject repeatCallInfo) {

        boolean noPayFailGuide = controller.payFailGuideInfo == null;

        if (noPayFailGuide) {
            JSONObject upgradeInfoInput = new JSONObject();
            LogicUtil.jsonPut(upgradeInfoInput, "useH5cScene", controller.useH5cScene);
            ControllerRouter.route("passwdFreePayUpgrade", act, upgradeInfoInput, new ControllerCallback() {
                // Returns true when it has consumed the result. Only results whose otherParams
                // hold a non-empty h5cScene are handled here: a failure exits with its code,
                // finishAllBiz forwards the whole otherParams to the controller, and anything else
                // goes on to the payment request.
                private boolean handleH5cCallback(ControllerResult rst) {
                    JSONObject otherParams = rst.otherParams;
                    if (otherParams == null) {
                        return false;
                    }

                    String h5cScene = otherParams.optString("h5cScene");
                    if (TextUtils.isEmpty(h5cScene)) {
                        return false;
                    }

                    if (!rst.isSuccess) {
                        exit(rst.code, rst.msg);
                        return true;
                    }

                    if (rst.otherParams.optBoolean("finishAllBiz")) {
                        // This event is built without the activity, unlike the other events this
                        // class sends.
                        BaseEvent ev = new BaseEvent(rst.code, rst.msg);
                        ev.obj = rst.otherParams;
                        controller.deal(ev);
                        return true;
                    }

                    passwdFreePay(repeatCallInfo);
                    return true;
                }

                @Override
                public void dealResult(ControllerResult rst) {

                    if (handleH5cCallback(rst)) {
                        return;
                    }

                    // FC2208 switches to the regular cashier and FC0000 ends the flow. Any other
                    // code, including a plain success such as "000000", goes on to the
                    // password-free request.
                    if ("FC2208".equals(rst.code)) {
                        startCommonPay();
                    } else if ("FC0000".equals(rst.code)) {
                        exit(rst.code, rst.msg);
                    } else {
                        passwdFreePay(repeatCallInfo);
                    }
                }
            });
        } else {
            passwdFreePay(repeatCallInfo);
        }
    }

    private void exit(String code, String msg) {
        controller.deal(new BaseEvent(code, msg,act));
    }

    /**
     * Builds the request body, sends passwd_free_pay.htm and handles the answer. The coupon, retry
     * and H5c helpers each add their fields only when their conditions hold.
     */
    private void passwdFreePay(final JSONObject repeatCallInfo) {
        JSONObject object = new JsonBuilder().build();

        if (repeatCallInfo != null) {
            // 复制一份repeatCallInfo放入请求参数
            JSONObject cloneRepeatCallInfo = new JSONObject();
            LogicUtil.jsonPutAll(cloneRepeatCallInfo, repeatCallInfo);
            LogicUtil.jsonPut(object, "repeatCallInfo", cloneRepeatCallInfo);
        }

        addPasswordFreePayCouponParam(object);
        addPayFailedGuideParam(object);
        addH5cScene(object);

        // A missing appConfig counts as false, so no result page is shown and the flow ends with a
        // plain success event.
        boolean isPayResultShow = BaseData.appConfig != null && BaseData.appConfig.isShowPayResult();
        LogicUtil.jsonPut(object, "showPaySuccessPage", isPayResultShow);

        // addH5cScene has already written h5cScene whenever H5c is used. This writes the same
        // value again, and only when it is non-empty.
        if (controller.useH5cScene && !TextUtils.isEmpty(controller.getH5cScene())) {
            LogicUtil.jsonPut(object, "h5cScene", controller.getH5cScene());
        }

        // Final copy so the anonymous callback can read the flag.
        final boolean isShowPaySuccessPage = isPayResultShow;
        HttpClient.startRequest("passwd_free_pay.htm", object, false, act, new AbsNetCallback<ResponseResultData>() {
            @Override
            public void success(FragmentActivity act, ResponseResultData resp) {
                // A null response body also ends with the plain "000000" success event, even when
                // the result page is enabled.
                if (resp != null && isShowPaySuccessPage) {
                    // 展示支付最终结果
                    showPayResultPage(act, resp);
                } else {
                    // 默认不展示
                    BaseEvent ev = new BaseEvent("000000", "免密支付成功", act);
                    controller.deal(ev);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse resp) {
                // The base handler's failure display runs only when the app config asks for fail
                // toasts or the server sets popToast. The Sentry upload and the controller event
                // happen in both cases; the Sentry message is "retcode_retdesc", for example
                // "123456_msg".
                ResponseResultData responseResultData = (ResponseResultData) resp.result;

                if ((BaseData.appConfig != null && BaseData.appConfig.isShowFailToast()) ||
                        (responseResultData != null && responseResultData.popToast)) {
                    super.onUnhandledFail(act, resp);
                }

                // 上传失败信息
                ExceptionUtil.uploadSentry("EP2110",
                        String.format("%s_%s", resp.retcode, resp.retdesc));

                controller.deal(new BaseEvent(resp.retcode, resp.retdesc,act));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse resp) {
                // Returning true means the failure was fully handled here; false leaves it to
                // AbsNetCallback. 050003 is never handled here. Order matters: when H5c is used
                // and a fail-guide URL is configured, every code except 050003 and 047015 goes to
                // the H5c page before 030072 or the result-based checks are reached.
                if ("050003".equals(resp.retcode)) {
                    return false;
                } else if (TextUtils.equals(resp.retcode, "047015")) {
                    ToastUtil.show(act, resp.retdesc);
                    exit(resp.retcode, resp.retdesc);
                    return true;
                } else if (controller.useH5cScene && handlePayFailedViaH5c(act, resp)) {
                    return true;
                } else if (TextUtils.equals(resp.retcode, "030072")) {
                    //弹框提示降级并支付
                    showPayFailDialogAndPay(resp.retdesc);
                    return true;
                } else {
                    // Among the result-based choices, a fail guide wins over
                    // routeToDefaultCashier, and both win over code 130032. A null result, or none
                    // of these cases, falls back to false.
                    ResponseResultData result = (ResponseResultData) resp.result;
                    if (result == null) {
                        return false;
                    }

                    if (result.shouldShowFailedGuide()) {
                        showFailureGuide(result.payFailGuideInfo);
                    } else if (result.routeToDefaultCashier) {
                        showPayFailToastAndPay(TextUtils.isEmpty(resp.retdesc) ? act.getString(R.string.epaysdk_passwd_free_pay_fail) : resp.retdesc);
                    } else if (TextUtils.equals(resp.retcode, "130032")) {
                        showUseCouponsFailDialog(resp.retdesc, result.repeatCallInfo);
                    } else {
                        return false;
                    }
                    return true;
                }
            }

            // Returns false when no URL is configured for the success scene, so the caller shows
            // the native result page instead. The order id is appended to the URL, and the route
            // result goes to the controller with otherParams in ev.obj.
            private boolean showH5cPayResult(FragmentActivity act) {
                String h5cUrl = H5cRouteUtil.getH5cUrl(act, "internal.pay.resultSucc");
                if (TextUtils.isEmpty(h5cUrl)) {
                    return false;
                }

                h5cUrl = LogicUtil.addUrlParam(h5cUrl, "orderId", BaseData.getBus().orderId);

                JSONObject h5cInput = new JSONObject();
                LogicUtil.jsonPut(h5cInput, "h5cScene", "internal.pay.resultSucc");
                LogicUtil.jsonPut(h5cInput, "h5cUrl", h5cUrl);

                JSONObject h5cClientData = new JSONObject();
                LogicUtil.jsonPut(h5cClientData, "h5cScene", "internal.pay.resultSucc");
                LogicUtil.jsonPut(h5cInput, "callingParam", h5cClientData);

                ControllerRouter.route("h5c", act, h5cInput, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult rst) {
                        BaseEvent ev = new BaseEvent(rst.code, rst.msg, act);
                        ev.obj = rst.otherParams;
                        if (controller != null) {
                            controller.deal(ev);
                        }
                    }
                });
                return true;
            }

            // Returns false when no fail-guide URL is configured, so parseFailureBySelf goes on to
            // its other checks.
            private boolean handlePayFailedViaH5c(FragmentActivity act, NewBaseResponse resp) {
                String h5cUrl = H5cRouteUtil.getH5cUrl(act, "internal.passwdFree.failGuide");
                if (TextUtils.isEmpty(h5cUrl)) {
                    return false;
                }

                h5cUrl = LogicUtil.addUrlParam(h5cUrl, "operationResp", resp.retcode);
                h5cUrl = LogicUtil.addUrlParam(h5cUrl, "orderId", BaseData.getBus().orderId);
                h5cUrl = LogicUtil.addUrlParam(h5cUrl, "h5cScene", "internal.passwdFree.failGuide");

                JSONObject h5cClientData = new JSONObject();
                LogicUtil.jsonPut(h5cClientData, "operationResp", resp.retcode);
                LogicUtil.jsonPut(h5cClientData, "detailMsg", resp.retdesc);
                LogicUtil.jsonPut(h5cClientData, "pay_orderId", BaseData.getBus().orderId);
                LogicUtil.jsonPut(h5cClientData, "orderId", BaseData.getBus().orderId);

                ResponseResultData responseResultData = (ResponseResultData) resp.result;
                // Attaching the raw server JSON is the only guarded step. A failure there is
                // reported under EP5C82 and the page still opens without payFailGuideInfo.
                try {
                    if (responseResultData != null) {
                        LogicUtil.jsonPut(h5cClientData, "payFailGuideInfo", responseResultData.rawJsonObject);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e, "EP5C82");
                }

                JSONObject h5cRouteParam = new JSONObject();
                LogicUtil.jsonPut(h5cRouteParam, "h5cScene", "internal.passwdFree.failGuide");
                LogicUtil.jsonPut(h5cRouteParam, "h5cUrl", h5cUrl);
                // When this merge runs, the route params hold only h5cScene and h5cUrl.
                // callingParam is added afterwards, so the client data never ends up containing
                // itself.
                LogicUtil.jsonPutAll(h5cClientData, h5cRouteParam);

                LogicUtil.jsonPut(h5cClientData, "h5cScene", "internal.passwdFree.failGuide");
                LogicUtil.jsonPut(h5cRouteParam, "callingParam", h5cClientData);

                ControllerRouter.route("h5c", act, h5cRouteParam, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult rst) {
                        BaseEvent ev = new BaseEvent(rst.code, rst.msg, act);
                        ev.obj = rst.otherParams;
                        if (controller != null) {
                            controller.deal(ev);
                        }
                    }
                });
                return true;
            }

            // Uses the native PayResultFragment when H5c is off or the H5c result URL is missing.
            // The response is stored in PayData.payingResp before the fragment is shown.
            private void showPayResultPage(FragmentActivity act, ResponseResultData responseResultData) {
                if (!controller.useH5cScene || !showH5cPayResult(act)) {
                    PayData.payingResp = responseResultData;
                    PayResultFragment fragment = PayResultFragment.getInstance(true, "passwdFreePay");
                    LogicUtil.showFragmentInActivity(fragment, act);
                }
            }

            // Parses the body twice. Gson fills the typed fields, and org.json keeps the raw
            // object and sets routeToDefaultCashier (default false) and repeatCallInfo (null when
            // absent) from it. An empty body yields null, and a JSONException is reported under
            // EP2109 before the base parser is used.
            @Override
            public ResponseResultData onBodyJson(String body) {
                try {
                    ResponseResultData pay = null;
                    if (!TextUtils.isEmpty(body)) {
                        pay = SdkGson.getGson().fromJson(body, ResponseResultData.class);
                        JSONObject rawJsonObject = new JSONObject(body);
                        pay.rawJsonObject = rawJsonObject;
                        pay.routeToDefaultCashier = rawJsonObject.optBoolean("routeToDefaultCashier",false);
                        pay.repeatCallInfo = rawJsonObject.optJSONObject("repeatCallInfo");
                    }
                    return pay;
                } catch (JSONException e) {
                    ExceptionUtil.uploadSentry("EP2109", "免密支付解析json失败PasswdFreePayAction:" + e.getMessage());
                    return super.onBodyJson(body);
                }
            }

            // For business type 1 the controller receives FC0000 with the server message. Other
            // types exit through SdkExitKeeper with the server's own code.
            @Override
            public void onRiskBlock(FragmentActivity act, NewBaseResponse resp) {
                // 业务类型为1时交由controller处理，否则直接退出
                if (CoreData.biz.type() == 1) {
                    controller.deal(new BaseEvent("FC0000", resp.retdesc, act));
                } else {
                    SdkExitKeeper.callExitFailed(resp.retcode, resp.retdesc);
                }
            }

            @Override
            public JSONObject updateRiskParam(FragmentActivity act, JSONObject object) {
                // The risk-control parameters carry the same H5c flags as the payment request,
                // added before the base method runs.
                LogicUtil.jsonPut(object, "useH5cScene", controller.useH5cScene);
                LogicUtil.jsonPut(object, "h5cScene", controller.getH5cScene());

                return super.updateRiskParam(act, object);
            }
        });
    }

    /**
     * Adds fields only on a retry after a fail guide. The first recommended method named
     * "walletWithdrawPay" supplies the amount and action; for example, [bankCard,
     * walletWithdrawPay with "10.00"] gives merchantWalletPayAmount "10.00". If there is no such
     * entry, both stay null.
     */
    private void addPayFailedGuideParam(JSONObject object) {
        if (controller == null || controller.payFailGuideInfo == null) {
            return;
        }

        ResponseResultData.PayFailGuideInfo payFailGuideInfo = controller.payFailGuideInfo;

        String walletPayAmount = null;
        String walletBalanceAction = null;
        for (ResponseResultData.RecommendPayMethod payMethod : payFailGuideInfo.getRecommendPayMethod()) {
            if ("walletWithdrawPay".equals(payMethod.payMethod)) {
                walletPayAmount = payMethod.payAmount;
                walletBalanceAction = payMethod.walletBalanceAction;
                break;
            }
        }

        JSONObject retryPayMethodInfo = new JSONObject();
        LogicUtil.jsonPut(retryPayMethodInfo, "failRetry", true);
        LogicUtil.jsonPut(retryPayMethodInfo, "merchantWalletPayAmount", walletPayAmount);
        LogicUtil.jsonPut(retryPayMethodInfo, "walletBalanceAction", walletBalanceAction);
        ResponseResultData.CouponInfo couponInfo = payFailGuideInfo.couponInfo;
        if (couponInfo != null) {
            // The coupon info is sent only when the guide holds one, converted from the model
            // object to JSON.
            LogicUtil.jsonPut(retryPayMethodInfo, "couponInfo", LogicUtil.obj2JSONObject(couponInfo));
        }

        LogicUtil.jsonPut(object, "retryPayMethodInfo", retryPayMethodInfo);
    }

    private void addH5cScene(JSONObject object) {
        if (controller.useH5cScene) {
            // Both keys carry the same scene value.
            LogicUtil.jsonPut(object, "initH5cScene", controller.getH5cScene());
            LogicUtil.jsonPut(object, "h5cScene", controller.getH5cScene());
        }
    }

    /**
     * The open-and-pay controller's coupons take priority when it is registered and holds both a
     * list and a non-empty type. Otherwise BaseData's coupons are used under the same two
     * conditions. If neither source qualifies, no coupon fields are sent.
     */
    private void addPasswordFreePayCouponParam(JSONObject object) {
        PasswdFreeOpenAndPayController openAndPayController = (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
        if (openAndPayController != null && openAndPayController.couponIdList != null && !TextUtils.isEmpty(openAndPayController.couponType)) {
            LogicUtil.jsonPut(object, "couponIdList", new JSONArray(openAndPayController.couponIdList));
            LogicUtil.jsonPut(object, "couponType", openAndPayController.couponType);
        } else if (BaseData.couponIdList != null && !TextUtils.isEmpty(BaseData.couponType)) {
            LogicUtil.jsonPut(object, "couponIdList", new JSONArray(BaseData.couponIdList));
            LogicUtil.jsonPut(object, "couponType", BaseData.couponType);
        }
    }

    /**
     * Shows the server-provided guide natively; this path is reached only when H5c handling did
     * not take the failure.
     */
    private void showFailureGuide(ResponseResultData.PayFailGuideInfo payFailGuideInfo) {
        PasswdFreePayFailedGuideDialogFragment dialogFragment = PasswdFreePayFailedGuideDialogFragment.getInstance(payFailGuideInfo);
        LogicUtil.showFragmentInActivity(dialogFragment, act);
    }

    /**
     * One-button dialog for code 030072: its only button switches to the regular cashier. It is
     * shown with showFragmentKeepAll, tagged with its class's simple name.
     */
    private void showPayFailDialogAndPay(String msg) {
        TitleMessageFragment titleMessageFragment = new TitleMessageFragment.Builder()
                .setMsg(msg)
                .setBtnContent("去操作")
                .setCallback(new TitleMessageFragment.ITitleMsgCallback() {
                    @Override
                    public void doneClick() {
                        startCommonPay();
                    }
                }).build();
        LogicUtil.showFragmentKeepAll(titleMessageFragment, titleMessageFragment.getClass().getSimpleName(), act);
    }

    /**
     * Dialog for coupon failure 130032. Cancel ends the flow with FC0000. Continue calls startPay
     * with the server's repeatCallInfo, which may pass through the upgrade route again before a
     * copy of it is sent in the new request.
     */
    private void showUseCouponsFailDialog(String msg, final JSONObject repeatCallInfo) {
        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public String getLeft() {
                return act.getString(R.string.epaysdk_passwd_free_pay_cancel);
            }

            @Override
            public String getRight() {
                return act.getString(R.string.epaysdk_passwd_free_pay_continue);
            }

            @Override
            public void leftClick() {
                exit("FC0000", "用户手动退出该业务");
            }

            @Override
            public void rightClick() {
                startPay(repeatCallInfo);
            }
        });

        fragment.show(act.getSupportFragmentManager(), "showUseCouponsFailDialog");
    }
}
