/*
 * Asks the server to close fingerprint pay. On success it deletes the local token: the one for the
 * "finger" controller's account when that account is non-empty, else the default one. The body
 * carries the "finger" business data plus current. The outcome, either "000000" or the server's
 * retcode and retdesc, goes to FingerRequests.deal.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Closes fingerprint pay with the server (close_fingerprint_pay.htm) and forgets the token;
 * current: only on this device.
 */
public class CloseFingerprintRequest {

    public void execute(final Context context, boolean current) {
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        // accountId is read once, so the request body and the token deletion in the callback use
        // the same value even if the controller changes in between.
        final String accountId = controller == null ? null : controller.accountId;
        JSONObject body = new JsonBuilder().bus(ControllerRouter.getBusByCtrlKey("finger")).build();
        LogicUtil.jsonPut(body, "current", current);
        if (accountId != null && !accountId.isEmpty()) {
            LogicUtil.jsonPut(body, "accountId", accountId);
        }
        HttpClient.startRequest("close_fingerprint_pay.htm", body, false,
                context instanceof FragmentActivity ? (FragmentActivity) context : null, new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity activity, Object o) {
                        if (accountId == null || accountId.isEmpty()) {
                            FingerPrintHelper.deleteToken(context);
                        } else {
                            FingerPrintHelper.deleteToken(accountId, context);
                        }
                        FingerRequests.deal(new FingerEvent("000000", null));
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // A failure leaves the local token in place and passes on the server's
                        // retcode and retdesc.
                        FingerRequests.deal(new FingerEvent(response.retcode, response.retdesc));
                        return true;
                    }
                });
    }
}
