package com.netease.mpay.server.request.login;

/**
 * Exchanges the token Google sign-in gave for the game's account.
 */
public class GoogleLoginRequest extends OauthLoginRequest {
    public GoogleLoginRequest(String appId, String devId, String token) {
        super("/mpay/oauth/google", devId);
        put("id_token", token);
    }
}
