/*
 * Receives the result of a guest restore: a token and login response on success, or a numeric code
 * and message on failure.
 */
package com.netease.mpay.login.restore;

import com.netease.mpay.server.response.LoginResponse2;

public interface RestoreCallback {

    void onSuccess(String token, LoginResponse2 response);

    void onFailure(int code, String message);
}
