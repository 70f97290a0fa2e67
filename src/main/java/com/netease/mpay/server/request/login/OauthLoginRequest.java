package com.netease.mpay.server.request.login;

/**
 * A third-party login: what the service's app handed back (a token or an auth code) for this
 * device.
 */
public class OauthLoginRequest extends LoginRequest {
    public OauthLoginRequest(String path, String devId) {
        super(path, devId);
    }

    public OauthLoginRequest with(String key, String value) {
        put(key, value);
        return this;
    }
}
