/*
 * Pay state that other modules read or set: isOnlyAddCardSucc tells that a card was added
 * without paying yet.
 */
package com.netease.epay.sdk.base_pay;

public class PayCrossModuleData {
    public static boolean isOnlyAddCardSucc;
}
