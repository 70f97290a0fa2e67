/*
 * Posts get_pay_method_verify_items.htm with a JSON body that describes the chosen payment method.
 * prepareParams checks the combined-payment modes in PayData first, so they take priority over the
 * payChooser argument. Only when neither is selected does the chooser's class decide the method
 * and, for a card, its quick-pay id. The preAuth pay type and password-free payment details are
 * then added to the same object.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

public class GetPayMethodVerifyItemsBiz {

    /**
     * The request is started here, and results reach the caller only through netCallback.
     */
    public void execute(FragmentActivity activity, IPayChooser payChooser, NetCallback netCallback) {
        HttpClient.startRequest("get_pay_method_verify_items.htm", prepareParams(payChooser), false, activity, netCallback);
    }

    protected JSONObject prepareParams(IPayChooser payChooser) {

        JSONObject params = new JsonBuilder().build();

        //合并支付组合一：钱包余额合并支付
        if (PayData.selectWalletBalanceCombinePay()) {

            PayData.jsonPutWalletBalanceCombinePayMethod(params);

            //合并支付组合二：余额+快捷
        } else if (PayData.selectBalanceCombinePay()) {

            LogicUtil.jsonPut(params, "payMethod", "balanceCombinePay");
            LogicUtil.jsonPut(params, "quickPayId", PayData.combineQuickPayId);
            // The amount is read from PayData.nowPayChooser, not from the payChooser argument. The
            // cast requires it to be a BalanceInfo whenever balance-combine payment is selected.
            LogicUtil.jsonPut(params, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);

        } else if (payChooser instanceof Card) {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
            LogicUtil.jsonPut(params, "quickPayId", ((Card) payChooser).getBankQuickPayId());
        } else if (payChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "balance");
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "walletBalance");
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(params, "paymethod", "passwdFreePay");
        } else {
            // A chooser of no known type, null included, is reported to Sentry and still sent with
            // method none rather than stopping the request.
            ExceptionUtil.uploadSentry("EP1984", "当前支付方式无验证项");
            LogicUtil.jsonPut(params, "payMethod", "none");
        }

        // Only preAuth is forwarded; other pay types add no payType key.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }

        // 免密支付相关信息
        PayController.addPasswordFreePayInfo(params);

        return params;
    }

}
