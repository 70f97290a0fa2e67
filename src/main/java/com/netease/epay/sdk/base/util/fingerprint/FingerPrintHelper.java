/*
 * Fingerprint pay on this device: a token kept for the account (in prefs) is handed to the callback
 * once the system's fingerprint check passes. Without fingerprint hardware, an enrolled finger or a
 * token, authenticate returns false and nothing is asked.
 */
package com.netease.epay.sdk.base.util.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import java.util.UUID;

/**
 * Set the callback, and the account if needed, before authenticate. One helper tracks one
 * authentication through its cancel signal and failure count.
 */
public class FingerPrintHelper {

    /**
     * Tokens are stored per account under this prefix followed by the account id.
     */
    private static final String KEY_TOKEN = "epaysdk_fingerprint_token_";
    /**
     * With 3, the third mismatch in one authenticate call reports hasTooManyError true.
     * authenticate resets the count to 0.
     */
    private static final int MAX_FAILS = 3;

    private final Context context;
    private SimpleAuthenticationCallback callback;
    private String accountId;
    private int purpose;
    private CancellationSignal cancel;
    private int fails;

    public interface SimpleAuthenticationCallback {
        void onAuthenticationSucceeded(String content);

        void onAuthenticationFail(boolean hasTooManyError, ErrorInfo errorInfo);
    }

    public static class ErrorInfo {
        public final int code;
        public final String msg;

        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    public FingerPrintHelper(Context context) {
        // Keeping only the application context lets the helper outlive the page that built it.
        this.context = context.getApplicationContext();
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        this.callback = callback;
    }

    /**
     * 1 pays, 2 verifies the payer.
     */
    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public void setRequestAccountId(String accountId) {
        this.accountId = accountId;
    }

    private String account() {
        // An account set through setRequestAccountId wins over the session's BaseData.accountId.
        return accountId != null ? accountId : BaseData.accountId;
    }

    public boolean containsToken() {
        return !TextUtils.isEmpty(SharedPreferencesUtil.readString(context, KEY_TOKEN + account(), null));
    }

    public boolean containsToken(String accountId) {
        // Checks the given account directly, ignoring setRequestAccountId.
        return !TextUtils.isEmpty(SharedPreferencesUtil.readString(context, KEY_TOKEN + accountId, null));
    }

    /**
     * Makes a new token for the account (opening fingerprint pay).
     */
    public String generateToken() {
        // The token is a random UUID string. It replaces any earlier token for the account and is
        // also returned to the caller.
        String token = UUID.randomUUID().toString();
        SharedPreferencesUtil.writeString(context, KEY_TOKEN + account(), token);
        return token;
    }

    public static void deleteToken(Context context) {
        deleteToken(BaseData.accountId, context);
    }

    public static void deleteToken(String accountId, Context context) {
        if (context != null) {
            // Writing null removes the key, so containsToken turns false for that account.
            SharedPreferencesUtil.writeString(context.getApplicationContext(), KEY_TOKEN + accountId, null);
        }
    }

    public boolean authenticate() {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // All four checks must pass before the system is asked; if any fails, the method returns
        // false and no callback comes.
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints() || !containsToken()) {
            return false;
        }
        // The token is read once, before listening, so the callback gets the value stored when
        // this call began.
        final String token = SharedPreferencesUtil.readString(context, KEY_TOKEN + account(), null);
        // A new signal is made on each call, and stopAuthenticate cancels the one from the latest
        // call.
        cancel = new CancellationSignal();
        fails = 0;
        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (callback != null) {
                    callback.onAuthenticationSucceeded(token);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // The system keeps listening after a mismatch, so this can fire several times per
                // call; every failure from the third on reports true.
                fails++;
                if (callback != null) {
                    callback.onAuthenticationFail(fails >= MAX_FAILS, new ErrorInfo(-1, "指纹不匹配"));
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancel, such as one from stopAuthenticate, is not reported. Any other error
                // ends the authentication and is reported with hasTooManyError true.
                if (callback != null && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    callback.onAuthenticationFail(true, new ErrorInfo(errorCode, String.valueOf(errString)));
                }
            }
        }, null);
        // True only means listening has started; the outcome comes through the callback.
        return true;
    }

    public void stopAuthenticate() {
        if (cancel != null) {
            // Cancelling makes the system send FINGERPRINT_ERROR_CANCELED, which the listener
            // ignores. Clearing the field makes a second call do nothing.
            cancel.cancel();
            cancel = null;
        }
    }
}
