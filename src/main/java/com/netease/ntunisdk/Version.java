/*
 * Exposes the SDK version as a compile-time string constant.
 */
package com.netease.ntunisdk;

public class Version {

    public static final String value = "1.6.3";

}
