/*
 * Builds one device_regist.htm request from the session bus plus the HABO uuid and sends it with
 * the given cookie flag. Success stores any returned device id and then calls onSuccess. Every
 * failure goes to onResponse instead of the default handling. setNeedLoading must be called before
 * execute, because execute reads needLoading when it sends.
 */
package com.netease.epay.sdk.register;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Registers the device of the session with the server (device_regist.htm); the device id the
 * server gives becomes BaseData.deviceId.
 */
public class RegisterDeviceRequest {
    public interface RegisterCallback {
        void onResponse(NewBaseResponse response);

        void onSuccess();
    }

    private final FragmentActivity activity;
    private final CustomerDataBus bus;
    private final RegisterCallback callback;
    private final boolean isMustCookie;
    /**
     * Loading is shown unless setNeedLoading(false) turns it off.
     */
    private boolean needLoading = true;

    public RegisterDeviceRequest(FragmentActivity activity, CustomerDataBus bus, RegisterCallback callback, boolean isMustCookie) {
        this.activity = activity;
        this.bus = bus;
        this.callback = callback;
        this.isMustCookie = isMustCookie;
    }

    public RegisterDeviceRequest setNeedLoading(boolean needLoading) {
        this.needLoading = needLoading;
        return this;
    }

    public void execute() {
        JSONObject body = new JsonBuilder().bus(bus).build();
        LogicUtil.jsonPut(body, "uuid", BaseData.uuid_HABO);
        HttpClient.startRequest("device_regist.htm", body, isMustCookie, activity, new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject response) {
                String deviceId = response.optString("deviceId");
                // optString returns "" for a missing key, so a missing or empty deviceId keeps the
                // earlier BaseData.deviceId. onSuccess still runs in that case.
                if (!deviceId.isEmpty()) {
                    BaseData.deviceId = deviceId;
                }
                callback.onSuccess();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                callback.onResponse(response);
                return true;
            }
        }, needLoading);
    }
}
