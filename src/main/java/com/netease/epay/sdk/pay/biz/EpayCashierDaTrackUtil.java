/*
 * Tracking of the cashier's verify screens: names the verify type of a PayFragment method code and
 * the pay method of a chooser, and sends the event as a "cashier" event.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.ui.PayFragment;

import java.util.Map;

/**
 * Maps cashier state to tracking names and sends the events under a fixed module and category.
 */
public class EpayCashierDaTrackUtil {

    public static void trackData(String behavior, String activityName, String event, Map<String, String> params) {
        // Only behavior, activityName, event and params vary; "cashier" and "cashierVerify" are
        // fixed for every event sent from here.
        EpayDaTrackUtil.trackEvent("cashier", "cashierVerify", behavior, activityName, event, params);
    }

    /**
     * The codes are PayFragment.Method's.
     */
    public static String getTrackDataPayVerifyName(int method) {
        // Each PayFragment.Method code maps to one name, and PaySmsVVC is tracked as "voice".
        switch (method) {
            case PayFragment.Method.PayShorty:
                return "shortPwd";
            case PayFragment.Method.PayPwd:
                return "longPwd";
            case PayFragment.Method.PaySms:
                return "sms";
            case PayFragment.Method.PayFinger:
                return "fingerprint";
            case PayFragment.Method.PayEbank:
                return "ebank";
            case PayFragment.Method.PayValidateFree:
                return "validateFree";
            case PayFragment.Method.PayPasswdFree:
                return "passwdFree";
            case PayFragment.Method.PayFace:
                return "face";
            case PayFragment.Method.PaySmsVVC:
                return "voice";
            // Any code outside these nine gives null.
            default:
                return null;
        }
    }

    /**
     * Card is tested first, so a chooser that is a Card is always "quickPay". Any chooser not of
     * these four types, and null, gives null.
     */
    public static String getPayMethodByPayChooser(IPayChooser chooser) {
        if (chooser instanceof Card) {
            return "quickPay";
        } else if (chooser instanceof BalanceInfo) {
            return "balancePay";
        } else if (chooser instanceof HomeData.WalletBalanceInfo) {
            return "walletBalancePay";
        } else if (chooser instanceof HomeData.PasswdFreePayInfo) {
            return "passwdFreePay";
        }
        return null;
    }
}
