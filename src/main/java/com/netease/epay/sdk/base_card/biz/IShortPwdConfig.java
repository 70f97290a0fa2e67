package com.netease.epay.sdk.base_card.biz;

/**
 * The page that goes on once a card is bound (one-key): with the bound card it sets the short
 * password if one is needed.
 */
public interface IShortPwdConfig {
    void setShortPwd(String quickPayId);
}
