package com.netease.epay.sdk.base.error;

public class ErrorConstant {
    /**
     * Results the SDK itself gives, with their code and text.
     */
    public enum CUSTOM_CODE {
        USER_ABORT("FC0000", "用户手动退出该业务");

        public final String code;
        public final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
