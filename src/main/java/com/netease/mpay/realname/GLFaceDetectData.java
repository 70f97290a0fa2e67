package com.netease.mpay.realname;

/**
 * What a face check gives to verify the real name with: the name, the ID's region and number.
 */
public class GLFaceDetectData {
    public String realname;
    public String idRegion;
    public String idNum;
}
