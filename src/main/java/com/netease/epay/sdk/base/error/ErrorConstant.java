package com.netease.epay.sdk.base.error;

import java.util.Arrays;
import java.util.List;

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

    /**
     * Failures shown in a message dialog of their own.
     */
    public static final List<String> alertErrorList = Arrays.asList("017001", "017002");
    /**
     * Failures of the chosen card that another pay method may avoid.
     */
    public static final List<String> changeBankList = Arrays.asList("017104", "017105");
    /**
     * Like changeBankList, the cashier's pay methods being out of date as well.
     */
    public static final List<String> changeBankNeedUpdateList = Arrays.asList("017120");
}
