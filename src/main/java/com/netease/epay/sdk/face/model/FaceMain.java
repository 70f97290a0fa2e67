/*
 * Holds the face check settings the server returns, as plain fields with no parsing or defaults of
 * their own.
 */
package com.netease.epay.sdk.face.model;

/**
 * faceDetect_main_config.data: the channel and liveness settings the server gives.
 */
public class FaceMain {
    public String suggestChannel;
    public String livenessSeq;
    public String livenessLevel;
    public String hackThreshold;
    public String detectTimeout;
    public String checkType;
    public AgreementInfo agreementInfo;
    /**
     * A Boolean, not a boolean, so an absent value stays null rather than false.
     */
    public Boolean faceDegrade;

    public static class AgreementInfo {
        public String agreementTitle;
        public String agreementAddress;
        public String agreementContent;
        public boolean defaultChooseAgreement;
    }
}
