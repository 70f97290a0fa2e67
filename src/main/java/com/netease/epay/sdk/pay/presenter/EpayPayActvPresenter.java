/*
 * Runs the verify-then-pay sequence for the paying activity. showCurrentPayFragment picks the
 * screen for the chosen pay method, reloading verify items first when needed.
 * showCurrentVerifyFragment or showBalanceCombineVerifyFragment then sets up the verification
 * state. Each finished step comes back through baseVerifyResult. Non-SMS steps are confirmed with
 * base_verify.htm before finishCurrentVerify moves to the next policy. The last step ends in
 * finishAllVerify, sendPayRequest and startPayRequest, which post pay.htm. All progress lives in
 * static PayData fields (nowPayChooser, nowBaseVerifyItem, nowVerifyPolicyIndex,
 * baseVerifyItemList), so those fields must be set up before a step can be finished.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskNotice;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.FreePayOpenSelectTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.BankJifenDto;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.BankSendSmsCheck;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.biz.GetPayMethodVerifyItemsBiz;
import com.netease.epay.sdk.pay.biz.SendRiskPrePay;
import com.netease.epay.sdk.pay.ui.PayBlockFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayEbankFragment;
import com.netease.epay.sdk.pay.ui.PayFaceFragment;
import com.netease.epay.sdk.pay.ui.PayFingerFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayPasswdFreeFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayRiskVerifyFaceFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayValidateFreeFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifyFingerFragment;
import com.netease.epay.sdk.pay.ui.VerifyPwdFragment;
import com.netease.epay.sdk.pay.ui.VerifyShortyFragment;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;
import com.netease.epay.sdk.risk.ui.RiskFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PayingActivity的验证与支付逻辑。
 */

public class EpayPayActvPresenter implements PayingActivity.IPayingPresenter {

    /**
     * Used as the context for every request, route and fragment display. It is cast to
     * FragmentDialogActivity to reach resources and the fragment manager.
     */
    private PayingActivity actv;

    /**
     * Set by showCurrentVerifyFragment and showBalanceCombineVerifyFragment. Only baseVerifyResult
     * reads it, and only for plain, non-combined payments; sendPayRequest's balance branch
     * declares a local variable of the same name.
     */
    protected String payMethod = null;

    public EpayPayActvPresenter(PayingActivity actv) {
        this.actv = actv;
    }

    /**
     * Turns the title bar's right text into a link to the current policy's alternative verify
     * item. Any failed check returns early and leaves the bar untouched. Example: the current item
     * is PAY_PASSWORD and the policy's switch item is BIOMETRICS, so the link shows BIOMETRICS'
     * display name and a click passes "BIOMETRICS" to the listener.
     */
    @Override
    public void setVerifyChangeVisible(FragmentTitleBar bar, VerifyChangeListener listener) {
        if (bar != null && bar.getRightText() != null && listener != null) {
            if (PayData.nowPayChooser == null)
                return;
            String nowBaseVerifyItem = PayData.nowBaseVerifyItem;
            if (TextUtils.isEmpty(nowBaseVerifyItem))
                return;
            // Returns the other member of the current policy's base/switch pair, or null when the
            // policy offers no switch.
            String switchItem = getSwitchVerifyItem();
            if (TextUtils.isEmpty(switchItem))
                return;
            if (PayData.isUseFingerprintOnce && "BIOMETRICS".equals(switchItem))
                //单次指纹场景不允许切换至指纹
                return;

            // An item with no display name gets no link, even if switching to it is allowed.
            String switchItemName = BaseVerifyPolicy.getVerifyItemName(switchItem);
            if (TextUtils.isEmpty(switchItemName))
                return;

            final String finalSwitchItem = switchItem;
            // The link colour is read from the activity's resources, and the click hands over the
            // item computed now. It does not recompute the item when clicked.
            bar.getRightText().show().setText(switchItemName).
                    setTextColor(((FragmentDialogActivity) actv).getResources().getColor(R.color.epaysdk_v3_Text_Link))
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14).
                    setOnClickListener((View view) -> {
                        listener.onVerifyChange(finalSwitchItem);
                    });
            // Help is hidden only after the link is shown; every early return leaves the help
            // state as it was.
            bar.setHelpShow(false);
        }
    }

    /**
     * Entry point when a verify screen completes. SMS steps are only recorded and go straight to
     * finishAllVerify. Every other item is first posted to base_verify.htm, and the flow moves on
     * only in that request's success callback.
     */
    @Override
    public void baseVerifyResult(JSONObject objFromV, String pwd) {
        String nowBaseVerifyItem = PayData.nowBaseVerifyItem;
        if (TextUtils.isEmpty(nowBaseVerifyItem)) {
            // With no current item the result is dropped after reporting, so no request is sent
            // and the screen does not change.
            ExceptionUtil.uploadSentry("EP1961", "切换验证项实际为空");
            return;
        }
        // 短信验证照常即可
        if (PayData.isSMSVerifyPolicy(nowBaseVerifyItem)) {
            // 记录短信验证结果
            if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length)
                PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = nowBaseVerifyItem;
            // The SMS credentials in objFromV become the pay request body. finishAllVerify keeps
            // their challengeType because the current item is SMS.
            finishAllVerify(objFromV);
        }
        // 密码、指纹、人脸等验证先请求base_verify
        else {
            // With objFromV null, pwd is the credential: a fingerprint token for BIOMETRICS,
            // otherwise the pay password.
            JSONObject objForServer = new JsonBuilder().addBizType().build();
            // 未传入验证参数时，手动拼接密码或指纹令牌
            if (objFromV == null) {
                //若为指纹，请求参数类型不同
                if ("BIOMETRICS".equals(nowBaseVerifyItem)) {
                    LogicUtil.jsonPut(objForServer, "fingerprintPayToken", pwd);
                    LogicUtil.jsonPut(objForServer, "encryptType", "RSA2");
                } else {
                    LogicUtil.jsonPut(objForServer, "payPwd", pwd);
                }
            }
            //若有传进来的objFromV，直接转发
            else {
                // Forwarded keys are written after the bizType built above, so a same-named key
                // from the fragment is written last.
                Iterator<String> iterator = objFromV.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    LogicUtil.jsonPut(objForServer, key, objFromV.opt(key));
                }
            }
            // A fingerprint token always labels the step BIOMETRICS, whatever the current item
            // says. Any forwarded challengeType is replaced in both cases.
            if (objForServer.has("fingerprintPayToken"))
                LogicUtil.jsonPut(objForServer, "challengeType", "BIOMETRICS");
            else
                LogicUtil.jsonPut(objForServer, "challengeType", nowBaseVerifyItem);//记录本次验证的校验项

            // Combined payments send their own method fields. The balance combination casts
            // nowPayChooser to BalanceInfo for the amount and reuses PayData.combineQuickPayId.
            if (PayData.selectWalletBalanceCombinePay())
                PayData.jsonPutWalletBalanceCombinePayMethod(objForServer);
            else if (PayData.selectBalanceCombinePay()) {
                LogicUtil.jsonPut(objForServer, "payMethod", "balanceCombinePay");
                LogicUtil.jsonPut(objForServer, "quickPayId", PayData.combineQuickPayId);
                LogicUtil.jsonPut(objForServer, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
            } else
                LogicUtil.jsonPut(objForServer, "payMethod", payMethod);//支付方式

            // Risk data-collection fields from the last verify-item query are appended when
            // present.
            VerifyPolicys.RiskVerifyDataCollectInfo riskVerifyDataCollectInfo = PayData.riskVerifyDataCollectInfo;
            if (riskVerifyDataCollectInfo != null)
                riskVerifyDataCollectInfo.jsonPutObj(objForServer);

            HttpClient.startRequest("base_verify.htm", objForServer, false, actv, new NetCallback<Object>() {
                @Override
                public void success(FragmentActivity activity, Object innerObj) {
                    // objForServer becomes objToV for finishCurrentVerify. Its credentials reach
                    // pay.htm only if this step was the last one; for an intermediate step they
                    // are dropped.
                    finishCurrentVerify(nowBaseVerifyItem, objForServer);
                }

                @Override
                public void onLaterDeal(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                    // A deferred response reopens the paying activity.
                    PayingActivity.startActivity(activity);
                }

                @Override
                public void onResponseArrived() {
                    super.onResponseArrived();
                    // Runs on every arrival, success or failure, so needValidateFree is set after
                    // any base_verify attempt.
                    BaseData.needValidateFree = true;
                }

                @Override
                public void onUIChanged(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                    ((PayingActivity) activity).showCurrentPayFragment();
                }

                @Override
                public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                    // This one return code is handed to the on-screen PayFragment, whose
                    // showPayResult decides whether it was handled. All other codes, or the lack
                    // of such a fragment, fall back to default handling.
                    if ("060006".equals(newBaseResponse.retcode)) {
                        Fragment frag = ((FragmentDialogActivity) actv).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                        if (frag instanceof PayFragment && frag.isAdded())
                            return ((PayFragment) frag).showPayResult(newBaseResponse.retcode, newBaseResponse.retdesc);
                    }
                    return super.parseFailureBySelf(newBaseResponse);
                }
            });
        }
    }

    /**
     * Builds the pay.htm body from the verification credentials plus the user's discount choices,
     * then sets payMethod from the current chooser type. A null objFromV skips the risk pre-pay
     * upload and the password-free info; finishAllVerify always passes a non-null object.
     */
    @Override
    public void sendPayRequest(JSONObject objFromV) {
        final JSONObject objForServer = new JsonBuilder().addBizType().build();//请求参数

        String challengeType = null;//支付密码/短信/指纹/扫脸
        if (objFromV != null) {
            challengeType = objFromV.optString("challengeType");
            uploadPwdType(challengeType);
            // The password-free info is added before the forwarded keys, so a key that also
            // appears in objFromV is written last by the copy loop.
            PayController.addPasswordFreePayInfo(objForServer);

            // 透传所有objFromV中的验证凭证
            Iterator<String> iterator = objFromV.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                LogicUtil.jsonPut(objForServer, key, objFromV.opt(key));
            }
        }

        // The red packet, voucher and promotion selections are always written, whatever their
        // value, on every payment path.
        LogicUtil.jsonPut(objForServer, "hongbaoIds", PayConstants.getSelectedRedPaperId());//用户的红包选择
        LogicUtil.jsonPut(objForServer, "voucherId", PayConstants.getSelectedVoucherId());//用户的代金券选择
        LogicUtil.jsonPut(objForServer, "promotionId", PayConstants.getSelectedPromotionId());//用户的立减选择
        LogicUtil.jsonPut(objForServer, "payAdditionalInfo", BaseData.payAdditionalInfo);

        // For wallet balance, a pending isSecondPayGuide flag is consumed once and suppresses
        // payMethod for this request only. The next payment writes it as usual.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if(controller != null && controller.isSecondPayGuide){
                controller.isSecondPayGuide = false;
            }
            else if (PayData.selectWalletBalanceCombinePay())
                PayData.jsonPutWalletBalanceCombinePayMethod(objForServer);
            else
                LogicUtil.jsonPut(objForServer, "payMethod", "walletBalance");//支付方式
            startPayRequest(objForServer);
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {//余额支付方式
            // 余额二次签名逻辑
            String payMethod = "balance";
            if (PayData.selectBalanceCombinePay()) {
                payMethod = "balanceCombinePay";
                PayController controller = (PayController) ControllerRouter.getController("pay");
                if(controller != null && controller.isSecondPayGuide){
                    controller.isSecondPayGuide = false;
                }
                else {
                    LogicUtil.jsonPut(objForServer, "payMethod", "balanceCombinePay");
                    LogicUtil.jsonPut(objForServer, "quickPayId", PayData.combineQuickPayId);
                    LogicUtil.jsonPut(objForServer, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
                }
            } else {
                LogicUtil.jsonPut(objForServer, "payMethod", "balance");//支付方式
            }

            // This reads PayData.balanceInfo, not nowPayChooser. When signing is required, pay.htm
            // waits for the "rsa" route's result. A null result or missing params still sends the
            // request, just without paySign.
            if (PayData.balanceInfo.needPaySign) {

                //余额支付二次签名
                JSONObject rsaJson = ControllerJsonBuilder.getRsaJson(1, challengeType, payMethod, ControllerRouter.getTopBus());
                ControllerRouter.route("rsa", actv, rsaJson, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult controllerResult) {
                        if (controllerResult != null && controllerResult.otherParams != null) {
                            String sign = controllerResult.otherParams.optString("pay_rca_sign_data");
                            LogicUtil.jsonPut(objForServer, "paySign", sign);
                            LogicUtil.jsonPut(objForServer, "serverCertificateProvider", BaseData.certificateProvider);
                        }
                        startPayRequest(objForServer);
                    }
                });

            } else {
                startPayRequest(objForServer);
            }
        } else {
            // Every chooser that is neither kind of balance is sent as quickpay. Bank points info
            // is attached only for a PayCard whose points are marked.
            BankJifenDto jifen = null;
            if (PayData.nowPayChooser instanceof PayCard)
                jifen = ((PayCard)(PayData.nowPayChooser)).getJifen();
            if(jifen != null && jifen.isMark)
                LogicUtil.jsonPut(objForServer, "bankJifenInfo", jifen.toJson());
            LogicUtil.jsonPut(objForServer, "payMethod", "quickpay");//支付方式
            startPayRequest(objForServer);
        }
    }

    /**
     * Maps the challenge type to a risk pre-pay label. Example: "sms" becomes "pay_sms". Any
     * unmatched value, including null or names such as BIOMETRICS, keeps the pay_pwd default.
     */
    private void uploadPwdType(String challengeType) {
        String type = "pay_pwd";
        if (TextUtils.equals(challengeType, "fingerprintPay")) {
            type = "pay_fp";
        } else if (TextUtils.equals(challengeType, "paypwd")) {
            type = "pay_pwd";
        } else if (TextUtils.equals(challengeType, "sms")) {
            type = "pay_sms";
        }
        SendRiskPrePay prePay = new SendRiskPrePay();
        prePay.upload(actv, type);
    }

    /**
     * Adds the fields shared by every payment and posts pay.htm. The fragment is captured when the
     * request is sent, and each callback checks it is still added before touching it.
     */
    private void startPayRequest(JSONObject objPayToServer) {
        final Fragment frag = ((FragmentDialogActivity) actv).getSupportFragmentManager().findFragmentById(R.id.fragment_content);

        // 传回invokeByH5和分期信息
        LogicUtil.jsonPut(objPayToServer, "invokeByH5", BaseData.invokeByH5);
        // Installment sends its pay-method infos with the type; preAuth sends only the type; any
        // other payType adds neither.
        if ("installment".equals(BaseData.payType)) {
            LogicUtil.jsonPut(objPayToServer, "payMethodInfos", PayConstants.getPayMethodInfos());
            LogicUtil.jsonPut(objPayToServer, "payType", BaseData.payType);
        } else if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(objPayToServer, "payType", BaseData.payType);
        }
        // A quickPayId already set by a combined payment is kept. Otherwise a Card chooser
        // supplies its own id.
        if (!objPayToServer.has("quickPayId") && PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(objPayToServer, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        }

        //告诉server指纹是否可用
        LogicUtil.jsonPut(objPayToServer, "localFingerPrintUsable", LogicUtil.isSupportFingerPrint(actv));
        //当前验证项
        LogicUtil.jsonPut(objPayToServer, "authCodeType", PayData.nowBaseVerifyItem);

        VerifyPolicys.RiskVerifyDataCollectInfo riskVerifyDataCollectInfo = PayData.riskVerifyDataCollectInfo;
        if (riskVerifyDataCollectInfo != null)
            riskVerifyDataCollectInfo.jsonPutObj(objPayToServer);
        // Callbacks that the code does not override fall back to PayCallback's own behaviour.
        HttpClient.startRequest("pay.htm", objPayToServer, false, actv, new PayCallback<PayingResponse>() {

            @Override
            protected void beforeSecondPay() {
                // Both a second-pay prompt and a risk block tell the verify screen the request
                // ended with a false flag.
                if (frag instanceof PayFragment && frag.isAdded())
                    ((PayFragment) frag).payResponse(false);
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                if (frag instanceof PayFragment && frag.isAdded())
                    ((PayFragment) frag).payResponse(false);
            }

            @Override
            protected void other_toast_issue(NewBaseResponse newBaseResponse, FragmentActivity currentActivity) {
                // The default toast runs first. Only a PayFragment captured at send time gets the
                // delayed follow-up.
                super.other_toast_issue(newBaseResponse, currentActivity);
                if(!(frag instanceof PayFragment)){
                    return;
                }
                // After 1000 ms the fragment, if still added, gets the response's
                // flagAuthCodeEffective. If it is gone, the response goes to the pay controller as
                // an event instead.
                UIDispatcher.runOnUiThread(frag,()->{
                    if (frag != null && frag.isAdded())
                        ((PayFragment) frag).payResponse(newBaseResponse.flagAuthCodeEffective);
                    else {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            controller.deal(new BaseEvent(newBaseResponse, currentActivity));
                        }
                    }
                },1000);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                // Failures are tracked as callResult FAILED with errorSource "after" and the
                // request's clientRequestId, and only while the fragment is shown.
                if (frag instanceof PayFragment && frag.isAdded()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "FAILED");
                    map.put("errorSource", "after");
                    map.put("errorCode", newBaseResponse.retcode);
                    map.put("errorMsg", newBaseResponse.retdesc);
                    map.put("frid", clientRequestId);
                    ((PayFragment) frag).trackData(null, null, "callResult", map);
                }
                // The failure is passed on to the parent handler with the presenter's activity,
                // not a callback-supplied one.
                return super.parseFailureBySelf(actv, newBaseResponse);
            }

            @Override
            public void success(FragmentActivity activity, PayingResponse response) {
                // Success is tracked before the inherited success handling runs.
                if (frag instanceof PayFragment && frag.isAdded()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "SUCCESS");
                    map.put("frid", clientRequestId);
                    ((PayFragment) frag).trackData(null, null, "callResult", map);
                }
                super.success(activity, response);
            }
        });
    }

    // 跳转到当前select的支付方式
    @Override
    public void showCurrentPayFragment() {
        // A missing chooser, or one the controller marked unsupported, is replaced by the
        // PayChooserImpl placeholder. isSupportPay is reset so the next call is not forced.
        // foceToPayChooser works once: it is cleared as soon as the chooser screen is shown.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if(PayData.nowPayChooser == null || (controller != null && !controller.isSupportPay)){
            if(controller != null)
                controller.isSupportPay = true;
            PayData.nowPayChooser = PayChooserImpl.newInstance();//无法识别的支付器
        }

        if (controller != null && (controller.foceToPayChooser || PayData.nowPayChooser instanceof PayChooserImpl)) {
            controller.foceToPayChooser = false;
            PayChooserFragment.showPayChooserFragment(actv);
        } else if (isCombinePay()) {
            // 开启余额组合支付逻辑
            PayCombineHelper.showPayBalanceCombineFragment(actv, PayData.nowPayChooser,
                    () -> gotoCurrentPayByQueryVerifyItem());
        } else {
            gotoCurrentPayByQueryVerifyItem();
        }
    }

    /**
     * Reloads the chooser's verify policies from the server only when PayData asks for it and
     * either no policy is loaded or a combined payment is selected. Otherwise it goes straight to
     * gotoCurrentPayFragment.
     */
    @Override
    public void gotoCurrentPayByQueryVerifyItem(){
        if(needQueryVerifyItem()){
            if(PayData.getNowVerifyPolicy() == null || PayData.selectWalletBalanceCombinePay() || PayData.selectBalanceCombinePay()){
                //无验证策略或为组合支付时，重新查询验证项
                new GetPayMethodVerifyItemsBiz().execute(actv, PayData.nowPayChooser, new NetCallback<VerifyPolicys>() {
                    @Override
                    public void success(FragmentActivity activity, VerifyPolicys verifyPolicys) {
                        // The risk collect info is stored even when the base policy turns out to
                        // be missing.
                        if(verifyPolicys != null){
                            PayData.riskVerifyDataCollectInfo = verifyPolicys.riskVerifyDataCollectInfo;
                        }

                        // A missing base policy resets to the placeholder chooser. Calling
                        // showCurrentPayFragment again then always lands on the pay chooser
                        // screen, so this cannot loop.
                        if (verifyPolicys == null || verifyPolicys.baseVerifyPolicy == null) {
                            ExceptionUtil.uploadSentry("EP1983", "verifyPolicys is null");
                            PayData.nowPayChooser = PayChooserImpl.newInstance();
                            showCurrentPayFragment();
                        }
                        else {
                            PayData.nowPayChooser.setBaseVerifyPolicy(verifyPolicys.baseVerifyPolicy);
                            gotoCurrentPayFragment();
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                        // Any query failure shows the block screen. Returning true suppresses the
                        // default failure handling.
                        Fragment fragment = PayBlockFragment.getInstance();
                        LogicUtil.showFragmentInActivity(fragment, actv);
                        return true;
                    }
                });
            }
            else
                gotoCurrentPayFragment();
        }
        else
            gotoCurrentPayFragment();
    }


    //跳到当前nowPayChooser的支付界面
    @Override
    public void gotoCurrentPayFragment() {
        // Dispatches on chooser type. Wallet balance, balance and most cards go through
        // showCurrentVerifyFragment. A chooser of none of these types, including the placeholder,
        // shows nothing here.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            showCurrentVerifyFragment();
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            showCurrentVerifyFragment();
        } else if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            Fragment ebankFragment = PayEbankFragment.getInstance();
            LogicUtil.showFragmentInActivity(ebankFragment, actv);
        } else if (PayData.nowPayChooser instanceof Card) {
            int bankCheck = BankSendSmsCheck.getBankCheck((Card) PayData.nowPayChooser);
            // A bank check of exactly 1 skips the policy list and sends the user straight to the
            // SMS screen.
            if (bankCheck != 1) {
                showCurrentVerifyFragment();
            } else {
                new TrackEventBiz().execute(actv, "SMS");

                // 需发短信时，清空基础验证信息，直接进入短信验证
                PayData.baseVerifyItemList = null;
                // With the list null, finishAllVerify sends no baseVerifyItemList, and
                // getCurrentVerifyItemFragment would pick the validate-free page.
                PayData.nowVerifyPolicyIndex = 0;
                PayData.nowBaseVerifyItem = null;
                Fragment payFragment = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
                LogicUtil.showFragmentInActivity(payFragment, actv);
            }
        }else if(PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo){
            new TrackEventBiz().execute(actv, "freeVerify");
            LogicUtil.showFragmentInActivity(PayPasswdFreeFragment.getInstance(), actv);
        }
    }

    /**
     * Picks the first-step screen for nowBaseVerifyItem. A null item list always means the
     * validate-free page, whatever the item. An unrecognised item returns null, and each caller
     * handles that differently.
     */
    public SdkFragment getCurrentVerifyItemFragment() {
        // 无验证项列表时使用免验证页面
        SdkFragment payFragment = null;
        if (PayData.baseVerifyItemList == null) {
            payFragment = PayValidateFreeFragment.getInstance();
            return payFragment;
        }

        if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            payFragment = PayPwdFragment.getInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            payFragment = PayShortyFragment.getInstance();
        } else if (PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem)) {
            payFragment = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            // The fingerprint screen gets the public key and the negation of
            // isCanUseFingerprintPay.
            payFragment = PayFingerFragment.getInstance(BaseData.getPK(), !PayData.isCanUseFingerprintPay);
        } else if ("FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
            payFragment = PayFaceFragment.getInstance();
        } else if ("RISK_VERIFY_FACE_RECOGNITION".equals(PayData.nowBaseVerifyItem)) {
            payFragment = PayRiskVerifyFaceFragment.getInstance();
        }

        return payFragment;
    }

    /**
     * Runs face verification through the "face" route instead of a fragment. nowBaseVerifyItem is
     * switched to FACE_RECOGNITION before routing. On failure it is restored only in the degrade
     * case; otherwise it stays FACE_RECOGNITION.
     */
    @Override
    public void gotoFacePay(boolean isShowDegradeToast) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            new FreePayOpenSelectTrackEventBiz().execute(actv, "payOpen", true);
        }
        EpayCashierDaTrackUtil.trackData(null, "faceButton", "click", null);
        new TrackEventBiz().execute(actv, "FACE_RECOGNITION");
        JSONObject objForFace = ControllerJsonBuilder.getFaceJson("base_verify", null);
        // The close button is offered only when leaving a fingerprint step.
        LogicUtil.jsonPut(objForFace, "isShowClose", "BIOMETRICS".equals(PayData.nowBaseVerifyItem));
        // Biometric info is added only when this is not a degrade from another item.
        if(!isShowDegradeToast){
            PayData.addBiometricsInfo(objForFace);
        }
        if (PayData.riskVerifyDataCollectInfo != null)
            PayData.riskVerifyDataCollectInfo.jsonPutObj(objForFace);
        final String originVerify = PayData.nowBaseVerifyItem;
        PayData.nowBaseVerifyItem = "FACE_RECOGNITION";
        ControllerRouter.route("face", actv, objForFace, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    // Face success advances the flow with no credentials object. If this was the
                    // last step, finishAllVerify builds a fresh body.
                    finishCurrentVerify("FACE_RECOGNITION", null);
                } else {
                    if (isShowDegradeToast)
                        switchVerifyItem(originVerify, false);//失败时回到原验证方式
                }
            }
        });
    }

    /**
     * Screens for steps after the first, which come without order info. Face items and unknown
     * items are reported, and the method returns null.
     */
    public SdkFragment getRiskVerifyItemFragment(){
        RiskFragment riskFragment = null;
        if ("PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            riskFragment = VerifyPwdFragment.newInstance();
        } else if ("SHORT_PAY_PASSWORD".equals(PayData.nowBaseVerifyItem)) {
            riskFragment = VerifyShortyFragment.newInstance();
        } else if (PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem)) {
            riskFragment = VerifySmsFragment.getInstance();
        } else if ("BIOMETRICS".equals(PayData.nowBaseVerifyItem)) {
            riskFragment = VerifyFingerFragment.newInstance();
        } else {
            ExceptionUtil.uploadSentry("EP1970", PayData.nowBaseVerifyItem);
        }
        return riskFragment;
    }

    /**
     * Switches the current step to another item. An empty switchItem means toggle to the policy's
     * partner item. Example: policy {base PAY_PASSWORD, switch BIOMETRICS} with current BIOMETRICS
     * resolves to PAY_PASSWORD. In a degrade, face goes to gotoFacePay instead of a screen.
     * Tracking fires before any check, even for an empty or unchanged item.
     */
    @Override
    public void switchVerifyItem(String switchItem, boolean isShowDegradeToast) {
        new TrackEventBiz().execute(actv, switchItem);
        if (TextUtils.isEmpty(switchItem)) {//传空意味着切换到可切换验证项
            if(isShowDegradeToast && "FACE_RECOGNITION".equals(getSwitchVerifyItem())){//可切换项为扫脸时直接走扫脸
                gotoFacePay(true);
                return;
            }
            PayData.nowBaseVerifyItem = getSwitchVerifyItem();
            if (TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
                ExceptionUtil.uploadSentry("EP1964", "切换验证项实际为空");
                return;
            }
        } else {
            if (isShowDegradeToast && "FACE_RECOGNITION".equals(switchItem)) {
                gotoFacePay(true);
                return;
            }
            // Choosing the current item again changes nothing and shows nothing.
            if (switchItem.equals(PayData.nowBaseVerifyItem)) {
                return;
            }
            PayData.nowBaseVerifyItem = switchItem;
        }

        SdkFragment fragment = null;
        // Only index 0 uses the order-info screens; later steps use the risk verify screens. A
        // null fragment leaves the current screen in place.
        if (showOrderInfo())
            fragment = getCurrentVerifyItemFragment();
        else
            fragment = getRiskVerifyItemFragment();

        if (fragment != null) {
            LogicUtil.showFragmentInActivity(fragment, actv);
        }
    }

    // 完成当前一步验证，进入下一验证项或发起支付
    @Override
    public void finishCurrentVerify(String nowBaseVerifyItem, JSONObject objToV) {
        // Records the finished item at the current index, then decides between the next step and
        // payment. The range check covers both a null list and the validate-free case.
        if (PayData.baseVerifyItemList != null && PayData.nowVerifyPolicyIndex < PayData.baseVerifyItemList.length)
            PayData.baseVerifyItemList[PayData.nowVerifyPolicyIndex] = nowBaseVerifyItem;

        ArrayList<BaseVerifyPolicy> verifyPolicyList = PayData.nowPayChooser.getBaseVerifyPolicy();
        if(PayData.selectWalletBalanceCombinePay() && TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null)//无快捷的组合支付
            verifyPolicyList = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
        // No policy list means there are no further steps, so payment starts at once.
        if (verifyPolicyList == null) {//支付方式的验证项列表为空，直接支付即可
            finishAllVerify(objToV);
            return;
        }

        // When the current policy is an UPGRADES policy and the user completed its switch item,
        // the remaining policies are skipped. Example: index 0 {base SMS, switch FACE_RECOGNITION,
        // UPGRADES} finished with FACE_RECOGNITION pays immediately.
        if ((PayData.nowVerifyPolicyIndex < verifyPolicyList.size()) &&
                "UPGRADES".equals(verifyPolicyList.get(PayData.nowVerifyPolicyIndex).switchVerifyItemType) &&
                !TextUtils.isEmpty(nowBaseVerifyItem) &&
                nowBaseVerifyItem.equals(verifyPolicyList.get(PayData.nowVerifyPolicyIndex).switchVerifyItem)) {
            //升级验证方式，且已完成
            finishAllVerify(objToV);
            return;
        }

        // Example: with 2 policies, index 0 advances to 1 and shows policy 1's screen; at index 1
        // (size − 1) it pays. objToV is only used when payment starts.
        if (PayData.nowVerifyPolicyIndex < verifyPolicyList.size() - 1) {// 不是最后一个校验项
            PayData.nowVerifyPolicyIndex++;
            updateNowBaseVerifyItem(verifyPolicyList);
            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);

            // A risk notice step goes through the "risk" route, not a verify fragment.
            if ("RISK_NOTICE".equals(PayData.nowBaseVerifyItem)) {
                gotoRiskNotice();
            } else {
                Fragment payFragment = getRiskVerifyItemFragment();
                LogicUtil.showFragmentInActivity(payFragment, actv);
            }
        } else {
            finishAllVerify(objToV);
        }
    }

    /**
     * Shows the current policy's risk notice. Without a token it returns without showing anything.
     * Accepting posts the token through the activity's baseVerifyResult. Declining calls
     * showCurrentVerifyFragment, which resets to the first step.
     */
    private void gotoRiskNotice() {
        BaseVerifyPolicy nowVerifyPolicy = PayData.getNowVerifyPolicy();
        if(nowVerifyPolicy == null || nowVerifyPolicy.baseItemRelateInfo == null ||
                nowVerifyPolicy.baseItemRelateInfo.riskNoticeToken == null)
            return;
        // A synthetic response carries the notice. fromBaseVerify marks that it comes from this
        // verify flow rather than from a server reply.
        NewBaseResponse response = new NewBaseResponse();
        response.riskType = new RiskChallengeType();
        response.riskType.riskNotice = new RiskNotice();

        response.riskType.riskNotice.riskNoticeToken = nowVerifyPolicy.baseItemRelateInfo.riskNoticeToken;
        response.riskType.riskNotice.riskNoticeMsg = nowVerifyPolicy.baseItemRelateInfo.riskNoticeMsg;
        response.riskType.fromBaseVerify = true;

        JSONObject objecToV = ControllerJsonBuilder.getRiskJson(new JsonBuilder().build(), response, null);
        ControllerRouter.route("risk", actv, objecToV, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    JSONObject objToServer = new JSONObject();
                    LogicUtil.jsonPut(objToServer, "riskNoticeToken", nowVerifyPolicy.baseItemRelateInfo.riskNoticeToken);
                    if (actv != null)
                        actv.baseVerifyResult(objToServer,null);
                } else {
                    showCurrentVerifyFragment();
                }
            }
        });
    }

    /**
     * Sets nowBaseVerifyItem from the policy at the current index. An empty list or out-of-range
     * index leaves the previous value in place.
     */
    private void updateNowBaseVerifyItem(ArrayList<BaseVerifyPolicy> verifyPolicyList){
        if (verifyPolicyList != null && !verifyPolicyList.isEmpty() && PayData.nowVerifyPolicyIndex < verifyPolicyList.size()) {
            PayData.nowBaseVerifyItem = verifyPolicyList.get(PayData.nowVerifyPolicyIndex).baseVerifyItem;
            // In single-use fingerprint mode, BIOMETRICS is replaced by its partner. Example:
            // policy {base BIOMETRICS, switch PAY_PASSWORD} with current BIOMETRICS makes
            // getSwitchVerifyItem return PAY_PASSWORD. With no partner, BIOMETRICS stays and the
            // case is reported.
            if(PayData.isUseFingerprintOnce && "BIOMETRICS".equals(PayData.nowBaseVerifyItem)){
                String degradeItem = getSwitchVerifyItem();
                if(!TextUtils.isEmpty(degradeItem))
                    PayData.nowBaseVerifyItem = degradeItem;
                else
                    ExceptionUtil.uploadSentry("EP1987", "指纹降级场景，未下发可切换验证项");
            }
        }
    }

    /**
     * Returns the partner of the current item in the policy at nowVerifyPolicyIndex. If the
     * current item equals the switch item, the base item is returned; otherwise the switch item
     * is. The index must be within the list, because get() is not range-checked here.
     */
    private String getSwitchVerifyItem(){
        IPayChooser chooser = PayData.nowPayChooser;
        if (chooser == null) {
            ExceptionUtil.uploadSentry("EP1980", "当前支付方式为空");
            return null;
        }
        ArrayList<BaseVerifyPolicy> verifyPolicyList = chooser.getBaseVerifyPolicy();
        // A wallet combined payment without a quick-pay id and with combine balance info uses the
        // wallet's combine policy list instead of the chooser's.
        if(PayData.selectWalletBalanceCombinePay() && TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null)//无快捷的组合支付
            verifyPolicyList = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;

        if (verifyPolicyList != null && !verifyPolicyList.isEmpty()) {
            BaseVerifyPolicy verifyPolicy = verifyPolicyList.get(PayData.nowVerifyPolicyIndex);
            if (!TextUtils.isEmpty(verifyPolicy.switchVerifyItem)) {
                String nowBaseVerifyItem = PayData.nowBaseVerifyItem;
                return verifyPolicy.switchVerifyItem.equals(nowBaseVerifyItem) ? verifyPolicy.baseVerifyItem : verifyPolicy.switchVerifyItem;
            }
        }

        return null;
    }

    /**
     * Builds the final pay body, mutating objFromV in place when one is given, and hands it to
     * sendPayRequest.
     */
    private void finishAllVerify(JSONObject objFromV) {

        JSONObject objToServer = objFromV;
        if (null == objToServer)
            objToServer = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(objToServer, "frontSwitchedVerifyItem", false);

        // 透传baseVerifyItemList
        if (PayData.baseVerifyItemList != null) {
            // Empty slots are skipped. Example: ["PAY_PASSWORD", null] for a two-policy list cut
            // short by an upgrade is sent as ["PAY_PASSWORD"].
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < PayData.baseVerifyItemList.length; i++) {
                if (!TextUtils.isEmpty(PayData.baseVerifyItemList[i]))
                    jsonArray.put(PayData.baseVerifyItemList[i]);
            }
            LogicUtil.jsonPut(objToServer, "baseVerifyItemList", jsonArray);
        }

        // 非短信验证或无challengeType，置none
        if (!PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem) || !objToServer.has("challengeType"))
            LogicUtil.jsonPut(objToServer, "challengeType", "none");

        sendPayRequest(objToServer);
    }

    private boolean showOrderInfo() {
        // True only at index 0, the first step.
        return PayData.nowVerifyPolicyIndex < 1;
    }

    /**
     * Verify entry for combined balance payments. It sets the field payMethod for base_verify and
     * uses the risk-style screens from the first step. With no policies it pays directly and
     * bypasses finishAllVerify, so neither baseVerifyItemList nor frontSwitchedVerifyItem is sent.
     */
    @Override
    public void showBalanceCombineVerifyFragment(){
        ArrayList<BaseVerifyPolicy> verifyPolicyList;
        if(PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            payMethod = "walletBalanceCombinePay";
            if(TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null)//无快捷的组合支付
                verifyPolicyList = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
            else
                verifyPolicyList = PayData.walletBalanceInfo.getBaseVerifyPolicy();
        }
        else { //balance
            verifyPolicyList = PayData.nowPayChooser.getBaseVerifyPolicy();
            payMethod = "balanceCombinePay";
        }

        // 无验证项，直接发起支付
        if (verifyPolicyList == null || verifyPolicyList.isEmpty()) {
            JSONObject objToServer = new JSONObject();
            LogicUtil.jsonPut(objToServer, "challengeType", "none");
            LogicUtil.jsonPut(objToServer, "bizType", "order");
            sendPayRequest(objToServer);
        } else {
            // A fresh slot per policy and index 0 start the step sequence that finishCurrentVerify
            // walks.
            PayData.baseVerifyItemList = new String[verifyPolicyList.size()];
            PayData.nowVerifyPolicyIndex = 0;

            updateNowBaseVerifyItem(verifyPolicyList);

            SdkFragment verifyFragment = getRiskVerifyItemFragment();
            // A missing screen is reported but still passed to showFragmentInActivity.
            if(verifyFragment == null)
                ExceptionUtil.uploadSentry("EP1977", "当前支付方式无验证项:" + PayData.nowBaseVerifyItem);
            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);
            LogicUtil.showFragmentInActivity(verifyFragment, actv);
        }
    }

    private boolean isCombinePay(){
        // Reads the combination flag carried by the chooser itself, not PayData's current
        // combination selection.
        return (PayData.nowPayChooser instanceof BalanceInfo && ((BalanceInfo)PayData.nowPayChooser).balanceCombinePay) ||
                    (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo && ((HomeData.WalletBalanceInfo)PayData.nowPayChooser).balanceCombinePay);
    }

    //需要查单验证项
    private boolean needQueryVerifyItem(){
        // E-bank and password-free choosers never need a verify-item query, whatever PayData says.
        return PayData.needQueryVerifyItem &&
                        !(PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) &&
                        !(PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo);
    }

    // 按当前支付方式确定payMethod和验证项，并显示首个验证页面
    private void showCurrentVerifyFragment(){
        // Sets payMethod and resets the step state for the chosen pay method, then shows the first
        // verify screen. combineQuickPayId is cleared on non-combined paths so that base_verify
        // and pay.htm do not send a quick-pay id left over from an earlier combination.
        ArrayList<BaseVerifyPolicy> verifyPolicyList = PayData.nowPayChooser.getBaseVerifyPolicy();

        if(PayData.nowPayChooser instanceof BalanceInfo){
            payMethod = "balance";
            if(PayData.selectBalanceCombinePay())
                payMethod = "balanceCombinePay";
            else
                PayData.combineQuickPayId = null;
        }else if(PayData.nowPayChooser instanceof Card){
            payMethod = "bindQuick";
            PayData.combineQuickPayId = null;
        }else if(PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo){
            payMethod = "walletBalance";
            if(PayData.selectWalletBalanceCombinePay()){
                payMethod = "walletBalanceCombinePay";
                if(TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null)//无快捷的组合支付
                    verifyPolicyList = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
            }
            else
                PayData.combineQuickPayId = null;
        }

        // An empty policy list leaves the item list null, which makes getCurrentVerifyItemFragment
        // pick the validate-free page.
        if (verifyPolicyList != null && !verifyPolicyList.isEmpty())
            PayData.baseVerifyItemList = new String[verifyPolicyList.size()];
        else
            PayData.baseVerifyItemList = null;
        PayData.nowVerifyPolicyIndex = 0;

        updateNowBaseVerifyItem(verifyPolicyList);

        SdkFragment verifyFragment = getCurrentVerifyItemFragment();
        // If no screen matches the item, SMS verification is used so the user is never left
        // without a screen.
        if(verifyFragment == null) {//无对应验证页面时使用短信验证
            ExceptionUtil.uploadSentry("EP1960", "当前支付方式无验证项:" + PayData.nowBaseVerifyItem);
            verifyFragment = PaySmsFragment.getInstance(actv.isPayingCardFromChosen());
            new TrackEventBiz().execute(actv, "SMS");
        }
        else if(verifyFragment instanceof PayValidateFreeFragment){
            new TrackEventBiz().execute(actv, "freeVerify");
        }
        else
            new TrackEventBiz().execute(actv, PayData.nowBaseVerifyItem);

        LogicUtil.showFragmentInActivity(verifyFragment, actv);
    }


    //验证方式切换回调
    public interface VerifyChangeListener {
        /**
         * Receives the item chosen when the title bar was set up.
         */
        void onVerifyChange(String toVerifyItem);//点击实现切换
    }
}
