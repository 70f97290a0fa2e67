package com.netease.mpay.server.request.login;

import com.netease.mpay.server.request.Request;
import com.netease.mpay.server.response.RoleUploadResponse;

import org.json.JSONObject;

import java.util.Map;

/**
 * The game role the account plays (its fields as the game gave them, role_id and host_id among
 * them), from this device.
 */
public class RoleUploadRequest extends Request {
    private final Map roleInfo;

    public RoleUploadRequest(String uid, String token, String deviceId, String userName, Map roleInfo) {
        super("/mpay/uc/role_upload");
        this.roleInfo = roleInfo;
        put("uid", uid);
        put("token", token);
        put("device_id", deviceId);
        put("user_name", userName);
        put("role_info", new JSONObject(roleInfo).toString());
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return new RoleUploadResponse(roleInfo);
    }
}
