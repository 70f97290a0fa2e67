/*
 * Init reports code 0 at once, and login, pay and account methods do nothing or return null. The
 * only work is in extendFunc: a call whose methodId is UniNetProxyResponse has its responseData
 * handed as JSON text to NetProxyManager's singleton. Any other methodId is ignored.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.netproxy.NetProxyManager;

import org.json.JSONObject;

/**
 * The net proxy channel: NetProxyManager sends "UniNetProxyRequest" to the game, which sends the request on its own
 * connection and answers this channel with "UniNetProxyResponse" and the reply in responseData (headers with the
 * request's x-rpc-id, response_body in base64).
 */
public class SdkNetProxy extends SdkBase {
    private static final String CHANNEL = "netproxy";
    private static final String VER = "1.0.0";
    private static final String TAG = "SdkNetProxy";

    public SdkNetProxy(Context context) {
        super(context);
        // Both features are set at construction, before init runs.
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // A null listener is accepted and simply not told.
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    @Override
    public void extendFunc(String arg) {
        try {
            JSONObject json = new JSONObject(arg);
            // Matched without regard to case, so "uninetproxyresponse" also counts.
            if ("UniNetProxyResponse".equalsIgnoreCase(json.optString("methodId"))) {
                JSONObject responseData = json.optJSONObject("responseData");
                // A missing or non-object responseData is sent as "{}", so the manager always
                // receives a JSON object text.
                NetProxyManager.getInstance().response(responseData == null ? "{}" : responseData.toString());
            }
        } catch (Exception e) {
            // Bad JSON is only logged; nothing reaches the manager.
            UniSdkUtils.e(TAG, "extendFunc: " + e.getMessage());
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void upLoadUserInfo() {
    }
}
