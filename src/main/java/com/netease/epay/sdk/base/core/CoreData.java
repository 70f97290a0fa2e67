/*
 * A static holder of the current business; ExitUtil falls back to it.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.model.EpayBiz;

public class CoreData {
    public static EpayBiz biz;
}
