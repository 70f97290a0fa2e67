/*
 * Route "setPasswdFreePaySequence": the payer orders the pay methods of a password-free agreement.
 * params: passwdFreePayId (the agreement) and defaultPaySequence (a JSON array of {id, title}).
 * PaySequenceUpdateActivity saves each new order and ends the business through dealResult.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.app.Activity;
import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.ui.PaySequenceUpdateActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SetPasswdFreePaySequenceController extends BaseController {
    public static final String KEY = "setPasswdFreePaySequence";

    public SetPasswdFreePaySequenceController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        List<DefaultPaySequence> sequence = new ArrayList<>();
        JSONArray array = params.optJSONArray("defaultPaySequence");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                sequence.add(new DefaultPaySequence(item.optString("id"), item.optString("title")));
            }
        }
        PaySequenceUpdateActivity.startWithCloseIcon((Activity) context, params.optString("passwdFreePayId"), sequence);
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }

    /**
     * The outcome of the ordering page goes to the running business, if there is one.
     */
    public static void dealResult(ControllerResult result) {
        BaseController controller = (BaseController) ControllerRouter.getController(KEY);
        if (controller != null) {
            controller.exitByCallBack(result);
        }
    }
}
