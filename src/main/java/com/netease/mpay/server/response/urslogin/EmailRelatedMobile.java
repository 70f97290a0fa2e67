package com.netease.mpay.server.response.urslogin;

/**
 * A mobile bound to a passport account: its number and how it is shown.
 */
public class EmailRelatedMobile {
    public final String mobileNumber;
    public final String mask;

    public EmailRelatedMobile(String mobileNumber, String mask) {
        this.mobileNumber = mobileNumber;
        this.mask = mask;
    }
}
