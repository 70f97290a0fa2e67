package com.netease.mpay.storage.module;

import com.netease.mpay.server.response.LoginResponse2;

/**
 * What a login answer means for the stored account.
 */
public class LoginRules {

    /**
     * A login answer as it goes into storage.
     */
    public static class ResponseWrapper {
        public final LoginResponse2 response;

        public ResponseWrapper(LoginResponse2 response) {
            this.response = response;
        }

        public AccountInfo toAccount(String devId, String userName) {
            return new AccountInfo(devId, userName, response);
        }
    }
}
