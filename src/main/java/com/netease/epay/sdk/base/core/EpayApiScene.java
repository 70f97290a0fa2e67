/*
 * Defines the string identifiers for the API scenes the SDK handles. The constants are grouped
 * into H5C-page pay APIs, internal follow-up scenes, interface-only pay APIs that wrap the page
 * flows, and H5C APIs. ApiScene is a marker kept only in source, so it has no effect at runtime.
 */
package com.netease.epay.sdk.base.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EpayApiScene {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiScene {
    }

    // -----第一级api：Pay类，称为样式型API，凡是需要上行h5c页面的，称为样式型api

    public static final String PAY_COMMON = "pay.common";//仅APP接入form无付密选项时使用，此api被删除后，APP需要做相应改造
    /*
    新api，无论老用户的判断标准
     */
    public static final String PAY_PASSWDFREE_OPEN_AND_PAY = "pay.passwdFree.openAndPay";// 开通并付款
    public static final String PAY_PASSWDFREE_OPENANDPAY_NOUI = "pay.passwdFree.openAndPay.noUI";// 无UI 开通并付款

    public static final String PAY_ACCOUNT_BIND = "pay.account.bind";//独立绑卡接口

    /**
     * The internal and renewal scenes use their own prefixes instead of "pay.", which keeps them
     * apart from the first-level pay APIs listed above.
     */
    public static final String INTERNAL_PASSWDFREE_FAIL_GUIDE = "internal.passwdFree.failGuide";// 开通失败后引导
    public static final String INTERNAL_PASSWDFREE_UPGRADE = "internal.passwdFree.upgrade";// 老用户界面升级
    public static final String INTERNAL_PAY_RESULT_SUCC = "internal.pay.resultSucc";// 支付结果界面开通 忽略pay 不作为一级页面 主动关闭
    public static final String AUTO_RENEWAL_PURE_OPEN = "renewal.pureOpen";// 自动续费 无密   自己生成订单 不作为以及页面 会主动关闭

    //----第一级api：Pay类，纯接口型API

    //这些api，如果直接传form，则：common pay / 付密开通并支付
    //本质是对上述二级api的封装
    public static final String PAY_PASSWDFREE = "pay.passwdFree";// 开通并付款

    public static final String PAY_PASSWDFREE_OPEN = "pay.passwdFree.open";
    public static final String PAY_PASSWDFREE_OPEN_NO_UI = "pay.passwdFree.open.noUI";// 开通无密（兼容之前轻托管老版本）
    public static final String PAY_CARD = "pay.card";// 使用银行卡支付
    public static final String PAY_ECARD = "pay.ecard";// 使用银行卡支付
    public static final String PAY_INSTAL = "pay.instal";// 使用分期支付
    public static final String PAY_PRE_AUTH = "pay.preAuth";// 预授权
    public static final String PAY_SCAN = "pay.qr";//扫码支付
    public static final String PAY_UE = "pay.ue";//多期卡支付

    //---- H5c api
    public static final String ACCOUNT_BIND = "account.bind";
    public static final String ACCOUNT_LOGOUT = "account.logout";
    public static final String CARD_PAY = "card.pay";
    public static final String CARD_BIND = "card.add";
    public static final String TRADE_RECORD = "trade.record";
    public static final String INTERNAL_RISK = "internal.risk";//touch行为日志上传接口
    public static final String PAY_METHOD_SWITCH = "pay.method.switch";
}
