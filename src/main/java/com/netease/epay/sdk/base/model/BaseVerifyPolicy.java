/*
 * Holds one verification policy entry: the required base verification item, the method to offer
 * the user as an alternative with its type, and an attached VerifyItemRelateInfo with extra data
 * for some items. The String constants are the item codes, and getVerifyItemName turns a code into
 * the short label shown for it.
 */
package com.netease.epay.sdk.base.model;

public class BaseVerifyPolicy {
    /**
     * Each code's value is the same text as its constant name, so server strings are matched with
     * equals against these constants.
     */
    public static final String SHORT_PAY_PASSWORD = "SHORT_PAY_PASSWORD";
    public static final String PAY_PASSWORD = "PAY_PASSWORD";
    public static final String SMS = "SMS";
    public static final String QUICK_PAY_SMS = "QUICK_PAY_SMS";
    public static final String MOBILE_SMS = "MOBILE_SMS";
    public static final String QUICK_PAY_VVC = "QUICK_PAY_VVC";
    public static final String MOBILE_VVC = "MOBILE_VVC";
    public static final String FACE_RECOGNITION = "FACE_RECOGNITION";
    public static final String BIOMETRICS = "BIOMETRICS";
    public static final String RISK_NOTICE = "RISK_NOTICE";
    public static final String RISK_VERIFY_FACE_RECOGNITION = "RISK_VERIFY_FACE_RECOGNITION";

    // 需基础核身的验证项
    public String baseVerifyItem;
    // 需为用户开放的验证方式
    public String switchVerifyItem;
    // 验证方式类型
    public String switchVerifyItemType;

    // 具体指某些验证项的附属信息，如: mobile_sms验证项返回手机号
    public VerifyItemRelateInfo baseItemRelateInfo;

    public static class VerifyItemRelateInfo {
        public String maskMobile; // 短验相关的手机号信息
        // 风险提示相关
        public String riskNoticeToken;
        public String riskNoticeMsg;
        // 强制人脸相关
        public String riskVerifyFaceDetectMsg;
        public String riskVerifyFaceDetectUrl;
    }

    /**
     * Matching is exact and case-sensitive. Both password codes give the password label, and all
     * three SMS variants give the SMS label. The VVC codes, RISK_NOTICE,
     * RISK_VERIFY_FACE_RECOGNITION, unknown codes and null all fall through to null, because
     * constant.equals(null) is false.
     */
    public static String getVerifyItemName(String verifyItem) {
        if (PAY_PASSWORD.equals(verifyItem)) {
            return "使用密码";
        } else if (SHORT_PAY_PASSWORD.equals(verifyItem)) {
            return "使用密码";
        } else if (SMS.equals(verifyItem) || MOBILE_SMS.equals(verifyItem) || QUICK_PAY_SMS.equals(verifyItem)) {
            return "使用短信";
        } else if (FACE_RECOGNITION.equals(verifyItem)) {
            return "刷脸验证";
        } else if (BIOMETRICS.equals(verifyItem)) {
            return "使用指纹";
        } else {
            return null;
        }
    }
}
