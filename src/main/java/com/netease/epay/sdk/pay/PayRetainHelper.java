/*
 * Decides whether closing the cashier first shows the stay dialog (PayRetainDialogFragment): once
 * per pay, while the order still has time left (with a retention coupon when one is offered). Otherwise
 * the close goes on at once.
 */
package com.netease.epay.sdk.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.pay.ui.PayRetainDialogFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class PayRetainHelper {

    /**
     * Seconds the order can still be paid, from the cashier's home data.
     */
    public static long orderRemainSeconds;
    private static boolean shown;

    /**
     * Forgets the remaining time and whether the dialog was shown (a new cashier load).
     */
    public static void reset() {
        orderRemainSeconds = 0;
        shown = false;
    }

    public static void check(FragmentActivity activity, boolean needDiscount, Runnable onAbort) {
        boolean discount = needDiscount && activity instanceof PayingActivity;
        if (shown || activity == null || orderRemainSeconds <= 0) {
            onAbort.run();
            return;
        }
        shown = true;
        PayRetainDialogFragment.showPayRetainDialogFragment(activity, onAbort::run, discount, orderRemainSeconds);
    }
}
