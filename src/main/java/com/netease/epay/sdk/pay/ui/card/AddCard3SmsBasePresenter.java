/*
 * The SMS step of adding a card: holds what signing the card gave (quick-pay id, ticket, charge
 * id, the request to send the code again) across recreation, shows the phone and resends the code
 * (sign_card.htm again). Subclasses act on the typed code.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what signing the card returned, kept in fields so that clickDone in a subclass and
 * resendSms can send it. getExDatasBeforeView and saveExData move the same eight fields under the
 * same Bundle keys, so a key renamed in one must be renamed in the other.
 */
public abstract class AddCard3SmsBasePresenter {

    /**
     * The SMS page this presenter serves. Its activity carries every request, and the page shows
     * the phone and owns the resend button.
     */
    protected final PayAddCard3Fragment host;
    public String quickPayId;
    protected String bankId;
    protected String phone;
    protected String ticket;
    protected String chargeId;
    protected String reSendJson;
    protected String paySchemaId;
    protected AddCardInfoPay.Amount payOrderAmount;

    protected AddCard3SmsBasePresenter(PayAddCard3Fragment host) {
        this.host = host;
    }

    public void getExDatasBeforeView(Bundle data) {
        // A null Bundle leaves every field as it was, which is null on a new presenter.
        if (data == null) {
            return;
        }
        bankId = data.getString("addcard_bank_id");
        phone = data.getString("addcard_phone");
        reSendJson = data.getString("reSendSmsJsonString");
        quickPayId = data.getString("addcard_quickPayId");
        ticket = data.getString("addcard_sms_attach");
        chargeId = data.getString("addcard_chargeId");
        paySchemaId = data.getString("paySchemaId");
        payOrderAmount = data.getParcelable("pay_order_amount");
    }

    public void saveExData(Bundle out) {
        out.putString("addcard_bank_id", bankId);
        out.putString("addcard_phone", phone);
        out.putString("reSendSmsJsonString", reSendJson);
        out.putString("addcard_quickPayId", quickPayId);
        out.putString("addcard_sms_attach", ticket);
        out.putString("addcard_chargeId", chargeId);
        out.putString("paySchemaId", paySchemaId);
        out.putParcelable("pay_order_amount", payOrderAmount);
    }

    public void initViews() {
        host.showPhone(phone);
        // The page's send button calls resendSms, so each tap sends one new sign_card.htm request.
        host.setSendSmsListener(this::resendSms);
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Sends again the exact sign_card.htm body that the add-card step saved as reSendJson, so the
     * bank sends a new code. A new attach from the answer replaces ticket, so that clickDone sends
     * the newest one.
     */
    private void resendSms() {
        JSONObject params;
        try {
            params = new JSONObject(reSendJson);
        } catch (JSONException | NullPointerException e) {
            // A missing or unparsable saved body is reported under this code, and no request is
            // sent.
            ExceptionUtil.handleException(e, "EP1928_P");
            return;
        }
        HttpClient.startRequest("sign_card.htm", params, false, host.getActivity(), new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject response) {
                // optString falls back to the current ticket, so an answer without attach keeps
                // the earlier one.
                ticket = response.optString("attach", ticket);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
            }
        });
    }

    /**
     * Receives the code the payer typed. Each subclass sends it with quickPayId and ticket to its
     * own endpoint.
     */
    public abstract void clickDone(String smsCode);
}
