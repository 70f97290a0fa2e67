/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by Maven Central). Here there is
 * neither the Alipay app nor its cashier, so no one can pay: a well-formed order info answers
 * "6001" (the payer left without paying), one without its trade number or amount "4000" (the
 * order can't be paid). A trade that code among the tests marked paid answers "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayTask {
    /** Trade numbers paid: only test code adds to this. */
    public static final Set<String> paidTrades = new HashSet<>();

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call does; answers resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> fields = new HashMap<>();
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String tradeNo = fields.get("out_trade_no");
        String amount = fields.get("total_amount");
        Map<String, String> answer = new HashMap<>();
        if (tradeNo == null || amount == null) {
            answer.put("resultStatus", "4000");
            answer.put("memo", "order info lacks out_trade_no or total_amount");
        } else if (paidTrades.contains(tradeNo)) {
            answer.put("resultStatus", "9000");
            answer.put("result", "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount + "\"}");
            answer.put("memo", "");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("memo", "no Alipay cashier here: left without paying");
        }
        return answer;
    }
}
