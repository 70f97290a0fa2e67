package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * The challenge a risk check asks of the payer: a notice to accept, a verify by face, or one of the
 * verify items (SMS or voice code to a phone, a card, a password, a fingerprint, the account's
 * login). fromBaseVerify marks one raised by the cashier's own verify steps.
 */
public class RiskChallengeType {
    @SerializedName("riskNotice")
    public RiskNotice riskNotice;
    @SerializedName("riskVerify")
    public RiskVerify riskVerify;
    public boolean fromBaseVerify;
    public General general;
    /** The phone an SMS code goes to. */
    public String smsContent;
    /** The cards one of which is to be verified, separated by ";". */
    public String cardArray;
    public String ursSmsContent;
    public String voiceContent;
    public String voiceQPContent;
    public String pwd;
    public String faceType;
    public FingerprintDto fingerPrint;
    public String shortPwd;
    public String dcepSms;
    public String dcepSmsVvc;
    /** How the account's login is verified: "password" or "sms". */
    public String ursToken;
    public boolean isQuickPayMobile;
}
