package com.netease.mpay.storage.module;

/**
 * A stored token's side data: the id of the newest security message and of the one last read.
 */
public class UserToken {
    public String token;
    public long securityMessageId;
    public long readSecurityMessageId;

    public boolean hasUnreadSecurityMessage() {
        return securityMessageId > readSecurityMessageId;
    }

    public void markSecurityMessageRead() {
        readSecurityMessageId = securityMessageId;
    }
}
