/*
 * Drives the pay flow's card-information step of adding a bank card: it prefills the phone number,
 * works out whether CVV2 and the expiry period are needed, and shows any bank discount. onCreate
 * builds a PayAddCardSecondPresenter that reads the argument bundle packed by newInstance, so the
 * keys on both sides must match. In onViewCreated, CVV2 and period flags come from the
 * BankPayGateInfo passed in or from a get_payGate_info_by_bank.htm request, and every path that
 * has data ends in presenter.initView to build the input items. Separately, a bind-pay support
 * query gates a deduction request whose result is shown in tvOrderDiscount.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class PayAddCard2Fragment extends AddCard2Fragment {

    private PayAddCardSecondPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate so getArguments and getActivity are ready; the constructor
        // copies the argument values into the presenter.
        presenter = new PayAddCardSecondPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();

        if (presenter != null) {
            // A phone passed by the caller is shown directly; otherwise the presenter fills it
            // from the selected card or asks the server.
            if (TextUtils.isEmpty(presenter.getInputMobilePhone())) {
                presenter.getPrefillMobilePhone();
            } else {
                showPrefillMobile(presenter.getInputMobilePhone());
            }
        }

        if (getArguments() != null) {
            String bankId = getArguments().getString("addcard_bank_id");

            // Gate info passed in the arguments saves a network round trip; otherwise it is
            // fetched by bank id.
            if (presenter != null && presenter.getBankPayGateInfo() != null) {
                initCvv2Info(presenter.getBankPayGateInfo());
            } else {
                getCvv2Info(bankId);
            }

            // The discount lookup runs independently of the CVV2 lookup and needs a non-empty
            // bankId.
            getSupportBindPay(bankId);
        }
    }

    @Override
    protected void doneClick() {
        // A true result means the phone field was rejected, so neither the base handling nor the
        // presenter submit runs.
        if (checkPhoneInvalid()) {
            return;
        }

        // Base handling runs first, then the presenter continues with the bank id it holds.
        super.doneClick();

        if (presenter != null) {
            presenter.doneClick();
        } else {
            // Without a presenter the submit cannot go on, so the error is reported and a generic
            // toast is shown.
            ExceptionUtil.uploadSentry("EP1923_P", "PayAddCardSecondPresenter is null");
            ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
        }
    }

    @Override
    protected void updateCreditExpire(String setExpire) {
        // Stored on the presenter as creditExpire; silently dropped when there is no presenter.
        if (presenter != null) {
            presenter.updateCreditExpire(setExpire);
        }
    }

    public void getCvv2Info(String bankId) {
        // With no bank id nothing is fetched, and the input items are built from the current
        // isNeedCvv2 and showPeriod values.
        if (TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.initView();
            }
            return;
        }

        // Request body: the JsonBuilder base object plus payGateInfo {bankId} and bizType "order".
        JSONObject jsonParam = new JsonBuilder().build();
        JSONObject bankPayGateInfo = new JSONObject();
        LogicUtil.jsonPut(bankPayGateInfo, "bankId", bankId);
        LogicUtil.jsonPut(jsonParam, "payGateInfo", bankPayGateInfo);
        LogicUtil.jsonPut(jsonParam, "bizType", "order");

        HttpClient.startRequest("get_payGate_info_by_bank.htm", jsonParam, false, getActivity(),
                new NetCallback<BankPayGateInfo>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // When the lookup fails, CVV2 is required so the card form still asks for
                        // it.
                        isNeedCvv2 = true;
                        // The response can arrive after the fragment is detached, and initView
                        // touches its views.
                        if (isAdded()) {
                            if (presenter != null) {
                                presenter.initView();
                            }
                        }
                        return false;
                    }

                    @Override
                    public void success(FragmentActivity activity, BankPayGateInfo bankPayGateInfo) {
                        initCvv2Info(bankPayGateInfo);
                    }
                });
    }

    private void initCvv2Info(BankPayGateInfo bankPayGateInfo) {
        // A null payload leaves the flags unchanged and the input items are not built from this
        // call.
        if (bankPayGateInfo == null) {
            return;
        }

        // Kept as the default agreements the base fragment works with.
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;

        PayGateInfo payGateInfo = bankPayGateInfo.payGateInfo;
        if (payGateInfo != null) {
            // When payGateInfo is missing, isNeedCvv2 and showPeriod keep their earlier values.
            isNeedCvv2 = payGateInfo.isNeedCvv2;
            showPeriod = payGateInfo.showPeriod;
        }

        if (isAdded()) {
            if (presenter != null) {
                presenter.initView();
            }
        }
    }


    private void getSupportBindPay(final String bankId) {
        if (!TextUtils.isEmpty(bankId) && presenter != null) {
            presenter.requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
                @Override
                public void success(FragmentActivity activity, IsSupportBindPay response) {
                    // The deduction request goes out only when the server reports bind-pay
                    // support.
                    if (response.isSupport) {
                        // 支持绑卡支付时，才显示优惠
                        if (presenter != null) {
                            getDeductionByBank(bankId);
                        }
                    }
                }
            });
        }
    }

    private void getDeductionByBank(final String bankId) {
        if (!TextUtils.isEmpty(bankId) && presenter != null) {
            presenter.requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
                @Override
                public void success(FragmentActivity activity, GetDeductionByBankMsg response) {
                    // An empty couponDeductionAmount means there is no discount, and the view is
                    // left untouched.
                    if (response != null && !TextUtils.isEmpty(response.couponDeductionAmount)) {
                        showDiscount(response);
                    }
                }
            }, true);
        }
    }

    @Override
    public void showDiscount(final GetDeductionByBankMsg response) {
        // Nothing to update when the discount view is absent.
        if (tvOrderDiscount == null) {
            return;
        }
        if (response == null) {
            // A null response clears any discount text shown earlier.
            tvOrderDiscount.setText("");
        } else if (presenter != null) {
            presenter.showDiscount(tvOrderDiscount, response);
            // When the presenter has made the discount visible, the top guide tip is hidden; if
            // the discount stays hidden, the tip is left alone.
            if (tvOrderDiscount.getVisibility() == View.VISIBLE) {
                tvTopGuideTip.setVisibility(View.GONE);
            }
        }
    }


    /**
     * @param accountName         此账户姓名是身份证上的姓名
     * @param prefillMobilePhone  这种prefill可能是预填的mobile（如果入参没传就为空）也可能是预填的quickpayid
     */
    public static PayAddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNumber,
                                                  String accountName, String mobilePhone, PrefillMobilePhone prefillMobilePhone,
                                                  BankPayGateInfo bankPayGateInfo) {
        // These keys are read back by PayAddCardSecondPresenter's constructor, and addcard_bank_id
        // by onViewCreated.
        Bundle args = new Bundle();
        args.putBoolean("addcard_is_credit", isCredit);
        args.putString("addcard_bank_id", bankId);
        args.putString("addcard_card_number", cardNumber);
        args.putString("addcard_account_name", accountName);
        args.putString("addcard_mobile_phone", mobilePhone);
        args.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);

        // Passing gate info here lets onViewCreated skip the gate-info request.
        args.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);

        PayAddCard2Fragment payAddCard2Fragment = new PayAddCard2Fragment();
        payAddCard2Fragment.setArguments(args);
        return payAddCard2Fragment;
    }
}
