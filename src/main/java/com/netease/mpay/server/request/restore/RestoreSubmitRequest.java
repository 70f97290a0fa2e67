package com.netease.mpay.server.request.restore;

import com.netease.mpay.login.restore.RestoreArgs;
import com.netease.mpay.server.request.Request;
import com.netease.mpay.task.Tasks;

import org.json.JSONObject;

/**
 * Restores the guest of the key id to the session's account, from this device.
 */
public class RestoreSubmitRequest extends Request {
    public RestoreSubmitRequest(Tasks.UserInfo session, RestoreArgs args) {
        super("/mpay/uc/restore_submit");
        put("device_id", session.userId);
        put("token", session.sessionToken);
        put("kid", args.kid);
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return null;
    }
}
