/*
 * Stand-in for the Douyin pay SDK's DyPay (the SDK is not served by Maven Central). There is no
 * Douyin app here, so no one can pay: with an app id set and an order info the answer is
 * resultCode "1" (the payer left without paying); without them "2" (a failure). An order info
 * that code among the tests marked paid answers "0". The answer comes on the main thread.
 */
package com.ss.android.dypay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DyPay {
    /** Order infos paid: only test code adds to this. */
    public static final Set<String> paidOrders = new HashSet<>();

    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public DyPay(Activity activity) {
    }

    public void pay(String orderInfo, final IDyPayResultCallback callback, boolean showLoading) {
        final Map<String, String> answer = new HashMap<>();
        if (appId == null || appId.isEmpty() || orderInfo == null || orderInfo.isEmpty()) {
            answer.put("resultCode", "2");
            answer.put("errorMsg", "no app id or order info");
        } else if (paidOrders.contains(orderInfo)) {
            answer.put("resultCode", "0");
        } else {
            answer.put("resultCode", "1");
            answer.put("errorMsg", "no Douyin app here: left without paying");
        }
        answer.put("extraParams", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(answer);
            }
        });
    }
}
