package com.netease.mpay;

/**
 * The game role last reported in this process: its role id and host (server) id.
 */
public class RoleUtils {
    private static String roleId;
    private static String hostId;

    public static synchronized void recordRole(String roleId, String hostId) {
        RoleUtils.roleId = roleId;
        RoleUtils.hostId = hostId;
    }
}
