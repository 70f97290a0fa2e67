package com.netease.mpay.storage.module;

/**
 * The game's deposit settings as the server gave them: the amounts offered (in points) and whether
 * e-cards may be deposited.
 */
public class DepositConfig {
    public int[] amounts;
    public boolean ecardDepositEnabled;

    public int[] getDepositAmounts() {
        return amounts;
    }

    public boolean isEcardDepositEnabled() {
        return ecardDepositEnabled;
    }
}
