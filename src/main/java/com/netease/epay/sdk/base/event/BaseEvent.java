/*
 * Each constructor ends in the three-argument one, taking code and message from a raw pair, a
 * server response or a CUSTOM_CODE; obj is left for the caller to set.
 */
package com.netease.epay.sdk.base.event;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * The outcome of a step, handed to a controller's deal: "000000" is success.
 */
public class BaseEvent {
    public boolean isSuccess;
    public String code;
    public String msg;
    public Object obj;
    public FragmentActivity activity;

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
        // Any other code, null included, is a failure; USER_ABORT's "FC0000" gives isSuccess
        // false.
        this.isSuccess = "000000".equals(code);
    }

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(NewBaseResponse response, FragmentActivity activity) {
        // The response must not be null; its retcode and retdesc become code and msg.
        this(response.retcode, response.retdesc, activity);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode, FragmentActivity activity) {
        this(customCode.code, customCode.msg, activity);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode) {
        this(customCode, null);
    }
}
