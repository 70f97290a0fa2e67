package com.netease.mpay.task.core;

import com.netease.mpay.server.ServerException;

/**
 * Hears how a task ended: its answer, or an error code and a message to show.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    void onError(TaskErrorCode code, String message);

    /**
     * What kind of failure a task met. The login server's codes map onto these.
     */
    enum TaskErrorCode {
        ERR_NETWORK,
        ERR_SERVER,
        ERR_LOGIN,
        ERR_RETRY,
        ERR_LOGOUT,
        ERR_ACCOUNT_IN_DELETION,
        ERR_ACCOUNT_HAS_BEEN_DELETED,
        ERR_FORCE_SMS_LOGIN,
        ERR_PASS_VERIFY,
        ERR_PAY_QUERYING,
        ERR_QR_CODE_EXPIRED;

        public static TaskErrorCode fromServerCode(int code) {
            switch (code) {
                case ServerException.CODE_NETWORK:
                    return ERR_NETWORK;
                case ServerException.CODE_LOGIN:
                    return ERR_LOGIN;
                case 1301:
                    return ERR_RETRY;
                case 1302:
                    return ERR_LOGOUT;
                case 1303:
                    return ERR_ACCOUNT_IN_DELETION;
                case 1304:
                    return ERR_ACCOUNT_HAS_BEEN_DELETED;
                case 1305:
                    return ERR_FORCE_SMS_LOGIN;
                case 1306:
                    return ERR_PASS_VERIFY;
                case 1307:
                    return ERR_QR_CODE_EXPIRED;
                default:
                    return ERR_SERVER;
            }
        }

        /**
         * A wrong code or password: the dialog it was typed in stays open for another try.
         */
        public boolean keepDialog() {
            return this == ERR_RETRY;
        }

        /**
         * The login is over for this account (logged out or deleted): the page deals with it, and
         * the input is not told of a failure.
         */
        public boolean isHandled() {
            return this == ERR_LOGOUT || this == ERR_ACCOUNT_IN_DELETION || this == ERR_ACCOUNT_HAS_BEEN_DELETED;
        }

        public boolean isLoginExpired() {
            return this == ERR_LOGOUT;
        }
    }
}
