/*
 * Submitting a new card to pay with: asks whether the bank may bind and pay in one step
 * (is_support_bind_pay.htm), signs the card, which sends the SMS code to its phone (sign_card.htm),
 * and opens the SMS step (PayAddCard3Fragment) in the mode the bank allows: 1 binds and pays, 2
 * only binds (always on an add-card page). Subclasses give the typed card data.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * T is the card-information page. The fields hold card data set before submitting. The abstract
 * getters give the typed values that signCard puts into the sign request, and trackData reports
 * the outcome of signing.
 */
public abstract class BaseAddCardPresenter<T extends AddCard2Fragment> {

    protected T host;
    protected SdkActivity actv;
    protected boolean isCreditCard;
    protected String cardNum;
    protected String bankId;
    protected String accountName;
    protected String creditExpire;
    protected PrefillMobilePhone prefillMobilePhone;

    protected abstract String getCardAccountName();

    protected abstract String getCertNo();

    protected abstract String getMobilePhone();

    protected abstract String getCVV2();

    protected abstract void trackData(Map<String, String> moreExtra);

    protected String getCardNum() {
        // A preset cardNum wins. Otherwise the number is read from the host's input layout with
        // getContent(1).
        return !TextUtils.isEmpty(cardNum) ? cardNum : host.getInputLayout().getContent(1);
    }

    /**
     * Asks only whether the bank supports binding and paying together. The final false is the same
     * flag that requestDeductionByBank lets callers set as showLoading.
     */
    public void requestSupportBindPay(String bankId, NetCallback<IsSupportBindPay> callback) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        HttpClient.startRequest("is_support_bind_pay.htm", params, false, actv, callback, false);
    }

    /**
     * Submits the card: binding and paying in one step where the bank allows it, else binding it.
     */
    public void requestSupportBindPay(final String bankId) {
        // Worked cases: isSupport true on a pay page gives mode 1. isSupport true on an
        // IAddCardPage gives mode 2. A null response or isSupport false gives mode 2.
        requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
            @Override
            public void success(FragmentActivity activity, IsSupportBindPay response) {
                // an add-card page has no order to pay: it only binds
                signCard(response != null && response.isSupport && !(actv instanceof IAddCardPage) ? 1 : 2);
            }
        });
    }

    /**
     * Signs with the bankId field. The id passed to requestSupportBindPay only chooses the mode.
     */
    private void signCard(final int mode) {
        final JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        LogicUtil.jsonPut(params, "cardNo", getCardNum());
        LogicUtil.jsonPut(params, "isCredit", isCreditCard);
        LogicUtil.jsonPut(params, "accountName", getCardAccountName());
        LogicUtil.jsonPut(params, "certNo", getCertNo());
        LogicUtil.jsonPut(params, "mobilePhone", getMobilePhone());
        LogicUtil.jsonPut(params, "cvv2", getCVV2());
        LogicUtil.jsonPut(params, "validDate", creditExpire);
        // The prefilled quick-pay id is added only when the prefilled phone has type "QuickPay".
        // Any other type, or no prefill, leaves it out.
        if (prefillMobilePhone != null && "QuickPay".equals(prefillMobilePhone.phoneType)) {
            LogicUtil.jsonPut(params, "prefillQuickPayId", prefillMobilePhone.quickPayId);
        }
        // params is kept because its string goes to the SMS step as the resend body, so resendSms
        // there repeats this same request.
        HttpClient.startRequest("sign_card.htm", params, false, actv, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject response) {
                Map<String, String> result = new HashMap<>();
                result.put("result", "SUCCESS");
                trackData(result);
                // With no order amount both values are null. Otherwise toPlainString avoids
                // exponent form, so an amount of 12.50 becomes "12.50", and that string is used
                // for both fields of the Amount.
                String amount = BaseData.orderAmount == null ? null : BaseData.orderAmount.toPlainString();
                // optString without a fallback gives "" for a missing quickPayId, attach or
                // chargeId, while a missing paySchemaId gives null. mode picks which SMS step the
                // page runs.
                LogicUtil.showFragmentInActivity(PayAddCard3Fragment.newInstance(mode, bankId, getMobilePhone(),
                        response.optString("quickPayId"), response.optString("attach"), response.optString("chargeId"),
                        new AddCardInfoPay.Amount(amount, amount), params.toString(), response.optString("paySchemaId", null)), actv);
            }
        });
    }

    public void requestDeductionByBank(String bankId, NetCallback<GetDeductionByBankMsg> callback, boolean showLoading) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        // showLoading is passed through unchanged, unlike the support check, which always sends
        // false.
        HttpClient.startRequest("get_deduction_by_bank.htm", params, false, actv, callback, showLoading);
    }

    public void showDiscount(TextView view, GetDeductionByBankMsg response) {
        view.setVisibility(View.VISIBLE);
        // An empty couponDesc falls back to the built text. For example, couponDeductionAmount 5
        // gives "立减5元".
        view.setText(TextUtils.isEmpty(response.couponDesc) ? "立减" + response.couponDeductionAmount + "元" : response.couponDesc);
    }
}
