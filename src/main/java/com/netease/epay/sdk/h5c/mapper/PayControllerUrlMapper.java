/*
 * Turns a native pay request into an H5C page launch. getH5cUrl accepts only the listed h5cScene
 * values, looks the scene up in the local route mapping and appends two display flags to the URL.
 * convert adds the current orderId and pay_-prefixed entries for selected fields, then nests the
 * result under callingParam in the caller's object. The constructor attaches a PayPreAction, and
 * hasBeforeAction reports it only while the h5c controller is registered.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;
import com.netease.epay.sdk.h5c.H5CController;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayControllerUrlMapper extends ControllerUrlMapping {

    /**
     * A scene not in this unmodifiable list makes getH5cUrl return null, whatever the route
     * mapping holds.
     */
    private final static List<String> SUPPORT_PAY_SCENE = ListOfHelper.listOf(
            "card.pay",
            "pay.instal",
            "pay.common",
            "pay.qr",
            "pay.card",
            "pay.method.switch",
            "pay.account.bind"
    );

    public PayControllerUrlMapper(String url) {
        super(url);
        action = new PayPreAction(this);
    }

    @Override
    public JSONObject convert(JSONObject parameters) {
        JSONObject result = LogicUtil.cloneJsonObject(parameters);

        // payMethodJson and payAmountJson are left out of the object that becomes callingParam.
        if (result.has("payMethodJson")) {
            result.remove("payMethodJson");
        }
        if (result.has("payAmountJson")) {
            result.remove("payAmountJson");
        }

        // orderId always comes from the current business state, never from the incoming
        // parameters.
        LogicUtil.jsonPut(result, "pay_orderId", BaseData.getBus().orderId);

        if (result.has("quickPayId")) {
            LogicUtil.jsonPut(result, "pay_quickPayId", result.optString("quickPayId"));
        }
        if (result.has("isShowPaymentDetail")) {
            LogicUtil.jsonPut(result, "pay_showPaymentDetail", result.optString("isShowPaymentDetail"));
        }
        if (result.has("isFakeUnion")) {
            LogicUtil.jsonPut(result, "pay_isFakeUnion", result.optBoolean("isFakeUnion"));
        }
        if (result.has("isCreditPay")) {
            LogicUtil.jsonPut(result, "pay_isCreditPay", result.optBoolean("isCreditPay"));
        }

        if (result.has("bankStyleId")) {
            LogicUtil.jsonPut(result, "pay_bankStyleId", result.optString("bankStyleId"));
        }
        if (result.has("supportSwitchAccount")) {
            // Unlike the other flags, a supportSwitchAccount that is present but not readable as a
            // boolean becomes true instead of false.
            LogicUtil.jsonPut(result, "pay_supportSwitchAccount", result.optBoolean("supportSwitchAccount", true));
        }
        if (result.has("switchMethodPay")) {
            LogicUtil.jsonPut(result, "pay_switchMethodPay", result.optBoolean("switchMethodPay"));
        }

        if (result.has("bindAccount")) {
            LogicUtil.jsonPut(result, "pay_bindAccount", result.optBoolean("bindAccount"));
        }

        if (result.has("openAutoRenewalSilent")) {
            LogicUtil.jsonPut(result, "pay_openAutoRenewalSilent", result.optBoolean("openAutoRenewalSilent"));
        }

        if (result.has("isValidateFreePay")) {
            LogicUtil.jsonPut(result, "pay_isValidateFreePay", result.optBoolean("isValidateFreePay"));
        }

        if (result.has("isScanPay")) {
            LogicUtil.jsonPut(result, "pay_isScanPay", result.optBoolean("isScanPay"));
        }
        if (result.has("isFromPasswdFreePay")) {
            LogicUtil.jsonPut(result, "pay_isFromPasswdFreePay", result.optBoolean("isFromPasswdFreePay"));
        }

        // The caller's own object is returned with callingParam added, so the original fields stay
        // at the top level beside it.
        LogicUtil.jsonPut(parameters, "callingParam", result);
        return parameters;
    }

    @Override
    public String getH5cUrl(JSONObject parameters) {
        // The URL is null when h5cScene is missing or empty, is not a supported scene, or has no
        // entry in the mapping.
        String h5cScene = parameters.optString("h5cScene", "");
        if (TextUtils.isEmpty(h5cScene)) {
            return null;
        }

        if (!SUPPORT_PAY_SCENE.contains(h5cScene)) {
            return null;
        }
        Map<String, String> mapping = getLocalRouteMapping();
        // With a null or empty route mapping, no scene can resolve, so null is returned.
        if (mapping == null || mapping.isEmpty()) {
            return null;
        }
        String url = mapping.get(h5cScene);
        if(!TextUtils.isEmpty(url)){
            // showOrderDetail is Y only when isShowPaymentDetail is present and true; an absent or
            // false value gives N. merchantWalletPayStrategy is Y only when isMerChantEwallet is
            // true.
            url = parameters.has("isShowPaymentDetail") ?
                    LogicUtil.addUrlParam(url, "showOrderDetail", parameters.optBoolean("isShowPaymentDetail") ? "Y" : "N") :
                    LogicUtil.addUrlParam(url, "showOrderDetail", "N");
            url = LogicUtil.addUrlParam(url,"merchantWalletPayStrategy",
                    BaseData.getBus().isMerChantEwallet()?"Y":"N");
        }
        return url;
    }

    @Override
    public boolean hasBeforeAction() {
        // Without a registered h5c controller the pre-action is reported as absent and is skipped.
        H5CController h5CController = (H5CController) ControllerRouter.getController("h5c");
        if (h5CController == null) {
            return false;
        }
        return super.hasBeforeAction();
    }

}
