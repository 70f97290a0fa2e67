/*
 * Singleton strategy whose only own behaviour is giving SpBaseStrategy the key for unexpected
 * native crypto results, suffixed with android7.12.26.
 */
package com.netease.epay.sdk.base.regegate.crypto;

/**
 * 跟预期不相等重定向策略
 */
public class UnexpectedRelegateStrategy extends SpBaseStrategy {

    public final static UnexpectedRelegateStrategy ins = new UnexpectedRelegateStrategy();

    @Override
    protected String getSpKey() {
        return "NATIVE_CRYPTO_UNEXPECTEDandroid7.12.26";
    }

    private UnexpectedRelegateStrategy() {
    }
}
