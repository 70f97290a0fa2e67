/*
 * Holds one public compile-time string constant naming a version.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

public class NgWebViewVersion {
    public static final String version = "6.9";

}
