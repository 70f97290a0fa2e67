/*
 * Copies an account's fields from one of two sources: the server's login response, with the device
 * id passed in separately, or a login result that carries its own device id.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginResult;
import com.netease.mpay.server.response.LoginResponse2;

/**
 * The logged-in account as the game sees it.
 */
public class User {
    public String uid;
    public String token;
    /**
     * Taken from the source's loginType in both constructors.
     */
    public int type;
    public String nickname;
    public String avatarUrl;
    public String clientUsername;
    public String devId;
    public boolean realnameSet;

    /**
     * The fields are read straight from the response, so a null response throws a
     * NullPointerException.
     */
    public User(String devId, LoginResponse2 loginResponse) {
        this.devId = devId;
        this.uid = loginResponse.uid;
        this.token = loginResponse.token;
        this.type = loginResponse.loginType;
        this.nickname = loginResponse.nickname;
        this.avatarUrl = loginResponse.avatarUrl;
        this.clientUsername = loginResponse.clientUsername;
        this.realnameSet = loginResponse.realnameSet;
    }

    public User(LoginResult loginResult) {
        this.devId = loginResult.devId;
        this.uid = loginResult.uid;
        this.token = loginResult.token;
        this.type = loginResult.loginType;
        this.nickname = loginResult.nickname;
        this.avatarUrl = loginResult.avatarUrl;
        this.clientUsername = loginResult.clientUsername;
        this.realnameSet = loginResult.realnameSet;
    }
}
