/*
 * JS bridge "oneKeyAddCardResult": the bank's page tells the one-key bind is done, with the bound
 * card's quickPayId; the add-card page hears it as the local broadcast
 * action_one_key_add_card_finish.
 */
package com.netease.epay.sdk.card.hybrid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import org.json.JSONObject;

/**
 * Answers the page first. Only a message with a quickPayId is then broadcast locally to the
 * add-card page.
 */
public class OneKeyAddCardHandler extends FinanceHandler<OneKeyAddCardHandler.ResultMsg> {

    public static class ResultMsg extends BaseMsg {
        public final String quickPayId;

        public ResultMsg(JSONObject json) {
            super(json);
            // A null JSON or a missing key leaves quickPayId null, which handleRequest rejects.
            quickPayId = json == null ? null : json.optString("quickPayId", null);
        }
    }

    @Override
    protected ResultMsg buildMsgFromJson(JSONObject json) {
        return new ResultMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, ResultMsg msg, JsCallback callback) {
        // An empty or missing quickPayId gets code 3 back and no broadcast, so the add-card page
        // is not told.
        if (msg == null || TextUtils.isEmpty(msg.quickPayId)) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }
        // Code 0 goes back to the page before the broadcast. LocalBroadcastManager keeps the
        // broadcast inside this app.
        callback.confirm(FinanceRep.createRep(0, command));
        Intent intent = new Intent("action_one_key_add_card_finish");
        intent.putExtra("quickPayId", msg.quickPayId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
