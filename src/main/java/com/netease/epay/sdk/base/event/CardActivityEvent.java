package com.netease.epay.sdk.base.event;

/**
 * What the add-card page tells its controller: the bound card, whether the short password was
 * set, whether it was bound by one key.
 */
public class CardActivityEvent {
    public String quickPayId;
    public boolean isSetPsw;
    public boolean isOneKeyAddCard;
}
