/*
 * Groups verification data for a payment: a list of base policies and a risk-verification record.
 * The record can write its own fields into a caller-supplied request JSON object.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class VerifyPolicys {

    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;
    public RiskVerifyDataCollectInfo riskVerifyDataCollectInfo;

    public static class RiskVerifyDataCollectInfo {
        public String verifyStrategy;
        public String verifyType;
        public String needVerifyNumber;
        public String nowVerifyNumber;
        public String systemReturnVerifyName;
        public String payMethod;
        public String payOpenVerify;


        /**
         * Builds a nested object from six fields and stores it under "riskVerifyDataCollectInfo".
         * payOpenVerify goes directly onto paramObject, so the result is
         * {riskVerifyDataCollectInfo:{verifyStrategy,…,payMethod}, payOpenVerify}. A null
         * paramObject makes the call do nothing.
         */
        public void jsonPutObj(JSONObject paramObject) {
            if (paramObject == null) {
                return;
            }
            JSONObject object = new JSONObject();
            LogicUtil.jsonPut(object, "verifyStrategy", verifyStrategy);
            LogicUtil.jsonPut(object, "verifyType", verifyType);
            LogicUtil.jsonPut(object, "needVerifyNumber", needVerifyNumber);
            LogicUtil.jsonPut(object, "nowVerifyNumber", nowVerifyNumber);
            LogicUtil.jsonPut(object, "systemReturnVerifyName", systemReturnVerifyName);
            LogicUtil.jsonPut(object, "payMethod", payMethod);
            // The nested object is attached only after all six of its fields have been put into
            // it.
            LogicUtil.jsonPut(paramObject, "riskVerifyDataCollectInfo", object);
            LogicUtil.jsonPut(paramObject, "payOpenVerify", payOpenVerify);
        }
    }


}
