/*
 * Asks the amounts of the order for a pay method (get_pay_amount.htm), the combine pay's split
 * included.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Builds the pay-method parameters for the amount query and sends the callback's result back
 * unchanged.
 */
public class EpayAmountBiz {

    public void execute(FragmentActivity activity, IPayChooser payChooser, NetCallback netCallback) {
        HttpClient.startRequest("get_pay_amount.htm", prepareParams(payChooser), false, activity, netCallback);
    }

    /**
     * The combine-pay checks come before the type checks, so a combined choice is never sent as a
     * plain card or balance.
     */
    protected JSONObject prepareParams(IPayChooser payChooser) {
        JSONObject params = new JsonBuilder().build();
        if (PayData.selectWalletBalanceCombinePay()) {
            PayData.jsonPutWalletBalanceCombinePayMethod(params);
        } else if (PayData.selectBalanceCombinePay()) {
            LogicUtil.jsonPut(params, "paymethod", "balanceCombinePay");
            LogicUtil.jsonPut(params, "quickPayId", PayData.combineQuickPayId);
            // When balance combine pay is selected, payChooser must be a BalanceInfo, because it
            // is cast without a check.
            LogicUtil.jsonPut(params, "balanceAmount", ((BalanceInfo) payChooser).amount);
        } else if (payChooser instanceof Card) {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
            // For example, a plain Card chooser with no combine pay sends paymethod quickpay and
            // the card's quick-pay id.
            LogicUtil.jsonPut(params, "cardId", ((Card) payChooser).getBankQuickPayId());
        } else if (payChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "balance");
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "walletBalance");
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(params, "paymethod", "passwdFreePay");
        } else {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
        }
        // The pay type is sent only for pre-authorisation orders.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        return params;
    }
}
