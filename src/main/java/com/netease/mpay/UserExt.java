/*
 * Extends User with a display name, copied from the login response's displayName or the login
 * result's nickname, depending on the constructor used.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.response.LoginResponse2;

public class UserExt extends User {
    public String displayName;

    public UserExt(String aid, LoginResponse2 loginResponse) {
        super(aid, loginResponse);
        this.displayName = loginResponse.displayName;
    }

    public UserExt(LoginResult loginResult) {
        super(loginResult);
        this.displayName = loginResult.nickname;
    }

}
