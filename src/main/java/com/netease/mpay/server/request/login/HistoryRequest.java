/*
 * Posts the uid, the token and optional read ids. It then turns the answer's messages array into
 * GameMessage objects, in server order.
 */
package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.storage.module.GameMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The game messages of a logged-in account; with read ids, it first marks those read.
 */
public class HistoryRequest extends Request {
    public HistoryRequest(String appId, String uid, String token, String readIds) {
        super("/mpay/uc/messages");
        put("uid", uid);
        put("token", token);
        // ServerCaller skips null values, so a null readIds sends no read_ids field and the call
        // only lists messages.
        put("read_ids", readIds);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        ArrayList<GameMessage> messages = new ArrayList<>();
        JSONArray list = json.optJSONArray("messages");
        // A missing messages array gives an empty list rather than an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            GameMessage message = new GameMessage();
            message.id = item.optString("id");
            message.title = item.optString("title");
            message.summary = item.optString("summary");
            // Only the icon defaults to null when absent; the other strings default to the empty
            // string.
            message.iconUrl = item.optString("icon", null);
            message.time = item.optLong("time");
            // The boolean read flag is stored as 1 for read and 0 for unread.
            message.readState = item.optBoolean("read") ? 1 : 0;
            messages.add(message);
        }
        return messages;
    }
}
