/*
 * Tells the server which verify item (or pay kind) the cashier shows (track_event.htm). The answer
 * is not waited for; subclasses name other events.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The default event type is verifyItem; subclasses replace only eventType and keep the shared
 * request body.
 */
public class TrackEventBiz {

    protected String eventType() {
        return "verifyItem";
    }

    /**
     * Sends the item with no bank id and no extra field.
     */
    public void execute(FragmentActivity activity, String item) {
        execute(activity, item, null, null, null);
    }

    public void execute(FragmentActivity activity, String item, String bankId, String extraKey, String extraValue) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "eventType", eventType());
        LogicUtil.jsonPut(params, "eventValue", item);
        LogicUtil.jsonPut(params, "bankId", bankId);
        // At most one extra key is added, and only when a key name is given.
        if (extraKey != null) {
            LogicUtil.jsonPut(params, extraKey, extraValue);
        }
        send(activity, params);
    }

    protected void send(FragmentActivity activity, JSONObject params) {
        // No callback is passed, so nothing here reacts to the result; subclasses may override how
        // the event is sent.
        HttpClient.startRequest("track_event.htm", params, false, activity, null, false);
    }
}
