/*
 * The businesses the SDK runs, as EpayBiz values.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.model.EpayBiz;

public class BizType {
    /**
     * Each constant but the first is a lambda giving its fixed type number, the value JsonBuilder
     * sends as bizType when CoreData.biz holds it.
     */
    public static final EpayBiz BIZ_Epay = EpayBiz.ORIGINAL_BIZ;
    public static final EpayBiz BIZ_WALLET = () -> 802;
    public static final EpayBiz BIZ_SET_PWD = () -> 803;
    public static final EpayBiz BIZ_FORGET_PWD = () -> 804;
    public static final EpayBiz BIZ_MODIFY_PWD = () -> 805;
}
