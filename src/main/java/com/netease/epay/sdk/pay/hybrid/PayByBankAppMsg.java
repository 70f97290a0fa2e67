/*
 * The request of the JS bridge that pays through a bank's app: availableAppBankId names the bank.
 */
package com.netease.epay.sdk.pay.hybrid;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class PayByBankAppMsg extends BaseMsg {

    public final String availableAppBankId;

    public PayByBankAppMsg(JSONObject json) {
        super(json);
        availableAppBankId = json == null ? null : json.optString("availableAppBankId", null);
    }
}
