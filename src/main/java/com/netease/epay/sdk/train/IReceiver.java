/*
 * Receives the outcome of a request made for a caller: the value on success, or the failed answer
 * (or another failure case) on failure.
 */
package com.netease.epay.sdk.train;

import com.netease.epay.sdk.base.network.NewBaseResponse;

public interface IReceiver<T> {

    void success(T value);

    /**
     * True when the failure was handled.
     */
    boolean fall(NewBaseResponse response, OtherCase otherCase);

    /**
     * A failure that is no server answer, such as an empty answer.
     */
    class OtherCase {
        public final String code;
        public final String msg;

        public OtherCase(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
