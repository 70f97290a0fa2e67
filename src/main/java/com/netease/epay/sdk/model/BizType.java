/*
 * The businesses the SDK runs, as EpayBiz values.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.model.EpayBiz;

public class BizType {
    public static final EpayBiz BIZ_Epay = EpayBiz.ORIGINAL_BIZ;
}
