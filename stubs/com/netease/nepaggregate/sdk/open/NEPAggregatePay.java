/*
 * Stand-in for the aggregate pay SDK's entry (the maker's SDK, not rebuilt). It hands the pay
 * info to the UnionPay app: without the app nothing answers. With it, nothing is paid here: a pay
 * info answers CANCEL (left without paying), an empty one FAIL; a pay info that code among the
 * tests marked paid answers SUCCESS. The answer comes on the main thread.
 */
package com.netease.nepaggregate.sdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class NEPAggregatePay {
    /** Pay infos paid: only test code adds to this. */
    public static final Set<String> paidInfos = new HashSet<>();

    private final Activity activity;

    public NEPAggregatePay(Activity activity) {
        this.activity = activity;
    }

    public void unionPay(String payInfo, final NEPAggregatePayCallback callback) {
        try {
            activity.getPackageManager().getPackageInfo("com.unionpay", 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return;
        }
        NEPAggregatePayResult.PayCode code;
        if (payInfo == null || payInfo.isEmpty()) {
            code = NEPAggregatePayResult.PayCode.FAIL;
        } else if (paidInfos.contains(payInfo)) {
            code = NEPAggregatePayResult.PayCode.SUCCESS;
        } else {
            code = NEPAggregatePayResult.PayCode.CANCEL;
        }
        final NEPAggregatePayResult result = new NEPAggregatePayResult(code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
