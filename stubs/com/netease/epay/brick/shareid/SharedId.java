/*
 * Stand-in for the shared-id module (brick shareid): the release public key of the server is a
 * setting here (system property "epaysdk.pk"), null when unset.
 */
package com.netease.epay.brick.shareid;

public class SharedId {
    public static String getPk() {
        return System.getProperty("epaysdk.pk");
    }
}
