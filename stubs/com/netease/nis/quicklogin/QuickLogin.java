/*
 * Stand-in for the Yidun quick-login (carrier one-pass) SDK, which is not served by Maven Central.
 * The carrier's service is not rebuilt: the SIM's number is the device's (TelephonyManager), a
 * prefetch masks it, and a one-pass call after a prefetch answers the token the carrier would
 * give for that number and business id (computed by ThirdPartyAuthority, which the login server
 * stand-in checks). Without a SIM number, or before a prefetch, the calls report an error.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.yyslscn.stubs.ThirdPartyAuthority;

public class QuickLogin {
    public static final int ERR_NO_NUMBER = 10001;
    public static final int ERR_NOT_PREFETCHED = 10002;

    private static QuickLogin instance;

    private final Context context;
    private final String businessId;
    private String prefetched;
    private int prefetchTimeoutSeconds;

    private QuickLogin(Context context, String businessId) {
        this.context = context.getApplicationContext();
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null || !instance.businessId.equals(businessId) || instance.context != context.getApplicationContext()) {
            instance = new QuickLogin(context, businessId);
        }
        return instance;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void setPrefetchNumberTotalTimeout(int seconds) {
        prefetchTimeoutSeconds = seconds;
    }

    private String simNumber() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String number = simNumber();
        if (number == null || number.isEmpty()) {
            listener.onGetMobileNumberError(null, ERR_NO_NUMBER, "{\"msg\":\"no SIM number\"}");
            return;
        }
        prefetched = number;
        listener.onGetMobileNumberSuccess(accessCode(number),
                number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4));
    }

    public void onePass(QuickLoginTokenListener listener) {
        String number = simNumber();
        if (prefetched == null || !prefetched.equals(number)) {
            listener.onGetTokenError("prefetch the number first", ERR_NOT_PREFETCHED, "{\"msg\":\"not prefetched\"}");
            return;
        }
        listener.onGetTokenSuccess(accessCode(number), ThirdPartyAuthority.authCode("onepass:" + businessId, number));
    }

    private String accessCode(String number) {
        return ThirdPartyAuthority.accessToken("carrier:" + businessId, number);
    }
}
