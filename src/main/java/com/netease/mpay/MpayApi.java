/*
 * Turns a task's failure code into one of the integer codes the game receives. A null code, or any
 * code not listed, counts as FAILED (1).
 */
package com.netease.mpay;

import com.netease.mpay.task.core.TaskCallback;

/**
 * What the library tells the game: its error codes.
 */
public class MpayApi {

    public static class ErrorCode {
        public static final int FAILED = 1;
        public static final int NETWORK_ERROR = 3;
        public static final int LOGIN_EXPIRED = 4;
        public static final int ACCOUNT_DELETED = 5;

        /**
         * The game's code for a task's failure.
         */
        public static int convertErrCode(TaskCallback.TaskErrorCode code) {
            if (code == null) {
                return FAILED;
            }
            switch (code) {
                case ERR_NETWORK:
                    return NETWORK_ERROR;
                case ERR_LOGOUT:
                    return LOGIN_EXPIRED;
                // An account that is being deleted and one already deleted both give
                // ACCOUNT_DELETED (5), so the game can't tell them apart.
                case ERR_ACCOUNT_IN_DELETION:
                case ERR_ACCOUNT_HAS_BEEN_DELETED:
                    return ACCOUNT_DELETED;
                default:
                    return FAILED;
            }
        }
    }
}
