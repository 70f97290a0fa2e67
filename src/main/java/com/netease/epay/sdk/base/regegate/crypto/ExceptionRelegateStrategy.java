/*
 * Singleton strategy whose only own behaviour is giving SpBaseStrategy the key for native crypto
 * exceptions, suffixed with android7.12.26.
 */
package com.netease.epay.sdk.base.regegate.crypto;

/**
 * 异常报错信息重定向策略
 */
public class ExceptionRelegateStrategy extends SpBaseStrategy {
    public static final ExceptionRelegateStrategy ins = new ExceptionRelegateStrategy();

    @Override
    protected String getSpKey() {
        return "NATIVE_CRYPTO_EXCEPTIONandroid7.12.26";
    }

    private ExceptionRelegateStrategy() {
    }
}
