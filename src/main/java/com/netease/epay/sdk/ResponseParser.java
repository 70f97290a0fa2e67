/*
 * Reading of failed answers: whether one is a security notice that must be shown in a dialog that
 * ends the SDK (the 06xxxx security codes).
 */
package com.netease.epay.sdk;

import com.netease.epay.sdk.base.network.NewBaseResponse;

public class ResponseParser {

    public static boolean shouldSecurityTip(NewBaseResponse response) {
        return response != null && response.retcode != null && response.retcode.startsWith("0699");
    }
}
