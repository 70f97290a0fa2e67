/*
 * Opens fingerprint pay for the "finger" business. A device without fingerprint support gets
 * "FC0201" at once. Otherwise the method generates a token and sends it, encrypted together with
 * the session id, to open_fingerprint_pay.htm. The outcome goes to FingerRequests.deal, and the
 * default token is deleted again when the server refuses.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Opens fingerprint pay: a new token for the account, registered with the server
 * (open_fingerprint_pay.htm, RSA-encrypted with the session). A failure forgets the token again.
 */
public class OpenFingerprintRequest {

    public void execute(final Context context, boolean isCanSet) {
        // The support check comes before generateToken, so an unsupported device never gets a
        // token.
        if (!LogicUtil.isSupportFingerPrint(context)) {
            FingerRequests.deal(new FingerEvent("FC0201", "不支持指纹"));
            return;
        }
        final FingerPrintHelper helper = new FingerPrintHelper(context);
        String token = helper.generateToken();
        CustomerDataBus bus = ControllerRouter.getBusByCtrlKey("finger");
        JSONObject body = new JsonBuilder().bus(bus).build();
        JSONObject item = new JSONObject();
        // The plain text is the token followed directly by the session id; for example, token "t1"
        // and session "s9" give "t1s9". That text is encrypted with the key BaseData.getPK()
        // returns, and "encryptType" "RSA2" is sent alongside it.
        LogicUtil.jsonPut(item, "validContent", RSA.encode(BaseData.getPK(), token + bus.sessionId));
        LogicUtil.jsonPut(body, "fingerprintValidItem", item);
        LogicUtil.jsonPut(body, "encryptType", "RSA2");
        LogicUtil.jsonPut(body, "isCanSet", isCanSet);
        HttpClient.startRequest("open_fingerprint_pay.htm", body, false,
                context instanceof FragmentActivity ? (FragmentActivity) context : null, new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity activity, Object o) {
                        FingerRequests.deal(new FingerEvent("000000", null));
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        FingerPrintHelper.deleteToken(context);
                        FingerRequests.deal(new FingerEvent(response.retcode, response.retdesc));
                        return true;
                    }
                });
    }
}
