/*
 * Routes two H5 cashier operations, a payment and a preload, from a method id and a JSON payload
 * into the shared UniPaymentSDK instance. Call init on the process-wide handler first, because it
 * stores the Context and configures the SDK before any pay call uses them. extendFunc wraps the
 * caller's callback, the nested parameter class parses and validates the JSON, and valid input
 * becomes an H5 PaymentRequest whose outcome is forwarded as a code and a message. Invalid input
 * is answered at once and never reaches the payment SDK.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.ErrorCode;
import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentConfig;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RawPayHandler {

    private static final String METHOD_RAW_H5_PAY = "rawH5Pay";
    private static final String METHOD_RAW_H5_PRELOAD = "rawH5Preload";

    /**
     * Lookup list for isSupportMethodId; a new method id must be added here and also given a
     * branch in extendFunc.
     */
    private static final String[] METHODS = {
        METHOD_RAW_H5_PAY,
        METHOD_RAW_H5_PRELOAD,
    };

    private static final String LOG_PREFIX = "[RawPayHandler] ";

    /**
     * Declared volatile so the double-checked creation in getInst publishes a fully constructed
     * instance to other threads.
     */
    private static volatile RawPayHandler sInst;

    /**
     * Set by initPayment and passed to both pay calls; it stays null until init runs.
     */
    private Context mCtx;

    private RawPayHandler() {
        // Rejects a second construction, for example through reflection, once the singleton
        // exists.
        if (sInst != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static RawPayHandler getInst() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two racing threads from both constructing one.
        if (sInst == null) {
            synchronized (RawPayHandler.class) {
                if (sInst == null) {
                    sInst = new RawPayHandler();
                }
            }
        }
        return sInst;
    }

    public void init(Context ctx) {
        initPayment(ctx);
    }

    private void initPayment(Context ctx) {
        logd("initPayment");

        mCtx = ctx;

        // Default configuration with no builder options set.
        PaymentConfig config = new PaymentConfig.Builder()
            .build();

        UniPaymentSDK.getInstance().init(config);
    }

    public void extendFunc(String methodId, JSONObject data, final RawPayCallback rawCallback) {
        // The wrapper is built before dispatch; an unrecognised method id matches neither branch,
        // so the callback is never invoked.
        WrapperCallback wrapperCallback = new WrapperCallback(methodId, rawCallback, data);
        if (METHOD_RAW_H5_PAY.equals(methodId)) {
            rawH5Pay(data, wrapperCallback);
        } else if (METHOD_RAW_H5_PRELOAD.equals(methodId)) {
            rawH5Preload(data, wrapperCallback);
        }
    }

    private void rawH5Pay(JSONObject data, final WrapperCallback wrapperCallback) {
        logd("rawH5Pay");
        RawPayParams rawPayParams = new RawPayParams(false, data);
        // Rejection reports the UNKNOWN_ERROR code with a fixed message; for example, an empty
        // cashier_url or a load_timeout of 0 ends here.
        if (!rawPayParams.isValid()) {
            wrapperCallback.onFinish(ErrorCode.UNKNOWN_ERROR.getCode(), "invalid params");
            return;
        }
        PaymentRequest<H5PayParams> paymentRequest = new PaymentRequest<>(PaymentType.H5, rawPayParams.buildH5PayParams());
        UniPaymentSDK.getInstance().pay(mCtx, paymentRequest, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                logd("rawH5Pay onSuccess: " + result);
                // Success and failure both go through the same onFinish, so the caller can tell
                // them apart only by the code.
                wrapperCallback.onFinish(result.getCode(), result.getMessage());
            }

            @Override
            public void onFailure(ErrorResult result) {
                logd("rawH5Pay onFailure: " + result);
                wrapperCallback.onFinish(result.getCode(), result.getMessage());
            }
        });
    }

    private void rawH5Preload(JSONObject data, WrapperCallback wrapperCallback) {
        logd("rawH5Preload");
        // Same flow as rawH5Pay, except the parameters are marked as preload, so the built params
        // set the preload flag instead of the load-fail callback flag.
        RawPayParams rawPayParams = new RawPayParams(true, data);
        if (!rawPayParams.isValid()) {
            wrapperCallback.onFinish(ErrorCode.UNKNOWN_ERROR.getCode(), "invalid params");
            return;
        }
        PaymentRequest<H5PayParams> paymentRequest = new PaymentRequest<>(PaymentType.H5, rawPayParams.buildH5PayParams());
        UniPaymentSDK.getInstance().pay(mCtx, paymentRequest, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                logd("rawH5Preload onSuccess: " + result);
                wrapperCallback.onFinish(result.getCode(), result.getMessage());
            }

            @Override
            public void onFailure(ErrorResult result) {
                logd("rawH5Preload onFailure: " + result);
                wrapperCallback.onFinish(result.getCode(), result.getMessage());
            }
        });
    }

    public boolean isSupportMethodId(String methodId) {
        for (String m : METHODS) {
            // Case-sensitive match against METHODS; null matches nothing because no entry is null.
            if (TextUtils.equals(m, methodId)) {
                return true;
            }
        }
        return false;
    }

    private void releasePayment() {
        logd("releasePayment");
        UniPaymentSDK.getInstance().release();
    }

    private static void logd(String str) {
        UniSdkUtils.d("UniSDK NeteaseH5Payment", LOG_PREFIX + str);
    }

    /**
     * Returns the singleton in place of any deserialized copy.
     */
    protected Object readResolve() {
        return getInst();
    }

    /**
     * Parsed view of the JSON payload, read once at construction; check isValid before calling
     * buildH5PayParams.
     */
    private static class RawPayParams {
        public String cashierUrl;
        public long loadTimeout;
        public boolean isPreload = false;
        public boolean doLoadFailCb = false;
        public Map<String, String> extraParams = new HashMap<>();

        public RawPayParams(boolean isPreload, JSONObject data) {
            this.isPreload = isPreload;
            // The 5000 default applies only when load_timeout is absent; a present but non-numeric
            // value parses to 0 and fails validation.
            this.loadTimeout = 5000L;
            cashierUrl = data.optString("cashier_url");
            if (data.has("load_timeout")) {
                loadTimeout = data.optLong("load_timeout");
            }
            doLoadFailCb = data.optBoolean("do_load_fail_cb", false);

            extraParams.clear();
            JSONObject extraParamsRaw = data.optJSONObject("extra_params");
            if (extraParamsRaw != null) {
                Iterator<String> keysItr = extraParamsRaw.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // Values are turned into strings by optString, so a nested number such as 3 is
                    // stored as the string "3".
                    String val = extraParamsRaw.optString(key);
                    extraParams.put(key, val);
                }
            }
        }

        public boolean isValid() {
            // Needs both a non-empty cashier_url and a positive timeout; a load_timeout of -1, for
            // example, is rejected.
            return !TextUtils.isEmpty(cashierUrl) && loadTimeout > 0;
        }

        public H5PayParams buildH5PayParams() {
            H5PayParams.Builder paramsBuilder = new H5PayParams.Builder(cashierUrl)
                .setLoadTimeout(loadTimeout);
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                paramsBuilder.addExtraParam(entry.getKey(), entry.getValue());
            }
            // Preload requests ignore do_load_fail_cb; only pay requests pass it on.
            if (isPreload) {
                paramsBuilder.setPreload(true);
            } else {
                paramsBuilder.setDoLoadFailCb(doLoadFailCb);
            }
            return paramsBuilder.build();
        }
    }
}
