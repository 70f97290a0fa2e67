package com.netease.mpay.server.request.login;

/**
 * A guest login: with a guest's key id, that guest's account; without one, a new guest.
 */
public class GuestLoginRequest extends LoginRequest {
    public GuestLoginRequest(String appId, String devId, String hardwareId, String kid) {
        super("/mpay/uc/guest_login", devId);
        put("hardware_id", hardwareId);
        put("kid", kid);
    }
}
