/*
 * Queries the server's fingerprint status for the "finger" business and turns the answer into a
 * FingerEvent for FingerRequests.deal. isOpened is true only when the server says opened and this
 * device holds a token. isCanSet is copied from the answer. isCanShow comes from
 * FingerController.parseFingerStatus, given the local isOpened and the server's isCanShow.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Asks the server whether fingerprint pay is opened and may be set
 * (query_fingerprint_status.htm); opened counts only with this device's token.
 */
public class QueryFingerprintStatusRequest {
    /**
     * The context serves as the request's activity when it is a FragmentActivity, and also backs
     * the token check in the callback.
     */
    private final Context context;

    public QueryFingerprintStatusRequest(Context context) {
        this.context = context;
    }

    public void queryStatus() {
        JSONObject body = new JsonBuilder().bus(ControllerRouter.getBusByCtrlKey("finger")).build();
        HttpClient.startRequest("query_fingerprint_status.htm", body, false,
                context instanceof FragmentActivity ? (FragmentActivity) context : null, new NetCallback<JSONObject>() {
                    @Override
                    public void success(FragmentActivity activity, JSONObject json) {
                        // Missing keys read as false through optBoolean. For example, a server
                        // isOpened of true with no local token gives false, so both the event and
                        // parseFingerStatus treat fingerprint pay as not opened.
                        boolean isOpened = json.optBoolean("isOpened")
                                && new FingerPrintHelper(context).containsToken();
                        FingerEvent event = new FingerEvent("000000", null);
                        event.isOpened = isOpened;
                        event.isCanSet = json.optBoolean("isCanSet");
                        event.isCanShow = FingerController.parseFingerStatus(context, isOpened, json.optBoolean("isCanShow"));
                        FingerRequests.deal(event);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        FingerRequests.deal(new FingerEvent(response.retcode, response.retdesc));
                        return true;
                    }
                });
    }
}
