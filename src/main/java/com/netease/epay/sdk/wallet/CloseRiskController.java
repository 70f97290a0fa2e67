/*
 * Route "close_risk": turns the account's risk protection of password-free pay off (type 1) or on
 * (type 2) at the server (set_risk_protect.htm). Ends with "000000" when done; a failure is told
 * and ends with its code.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class CloseRiskController extends BaseController {

    public CloseRiskController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        JSONObject body = new JsonBuilder().build();
        // A missing "type" defaults to 1, which turns protection off; {"type":2} sends 2 and turns
        // it on.
        LogicUtil.jsonPut(body, "type", params.optInt("type", 1));
        // Any other context, such as an application context, passes a null activity to
        // startRequest.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("set_risk_protect.htm", body, false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object answer) {
                // The server's answer is ignored; success alone ends the route with "000000".
                deal(new BaseEvent("000000", null));
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The default failure handling runs first, then the route ends with the server's
                // retcode and retdesc.
                super.onUnhandledFail(activity, response);
                deal(new BaseEvent(response.retcode, response.retdesc));
            }
        });
    }

    @Override
    public void deal(BaseEvent event) {
        // No page was opened here, so deal only exits, unlike EntranceController.deal, which also
        // finishes its page.
        exit(event);
    }
}
