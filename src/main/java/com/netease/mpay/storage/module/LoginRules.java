package com.netease.mpay.storage.module;

import com.netease.mpay.server.response.LoginResponse2;
import com.netease.mpay.storage.consts.AccountTypes;

/**
 * What a login answer means for the stored account.
 */
public class LoginRules {

    /**
     * A re-login to this account asks the server to verify it: a mobile account not verified
     * since.
     */
    public static boolean requiresVerify(AccountInfo account) {
        return account.type == AccountTypes.MOBILE && !account.verified;
    }

    /**
     * This account logs in by its mobile only.
     */
    public static boolean requiresMobile(AccountInfo account) {
        return account.type == AccountTypes.MOBILE;
    }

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
