package com.netease.epay.sdk.base.model;

/**
 * The answer of get_account_info.htm: the account's pay settings.
 */
public class AccountInfoDto {
    public Info accountInfo;

    public static class Info {
        public boolean hasShortPwd;
        public boolean isOpenFingerprintPay;
        public boolean isCanSetFingerprintPay;
        /** The account has the password-free protection and whether it is on. */
        public boolean hasRiskProtect;
        public boolean isFreePassProtect;
        /** The protected phone, masked; empty when it cannot be changed here. */
        public String maskProtectPhone;
        public String selfHelpUrl;
    }
}
